/*
 * Builds a horizontally scrolling strip of EffectView rows from an array of effects and tracks
 * which row is selected. addEffects finds the LinearLayout that holds the rows, clears it on later
 * calls, and inflates one row per effect with a shared click listener. A click selects the row's
 * effect, unless an OnEffectClickListener vetoes it by returning false. Selecting also scrolls the
 * matching row to the middle of the viewport.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.heavendevils.monster.R;

import ly.appt.model.Effect;

public class EffectsHorizontalScrollView extends HorizontalScrollView
{
	private static final String TAG = EffectsHorizontalScrollView.class.getSimpleName();

	/**
	 * Returns whether the clicked effect should become the selected one.
	 */
	public interface OnEffectClickListener
	{
		boolean onEffectClick(Effect effect, EffectView effectView);
	}

	private Effect[] mEffects;

	private LinearLayout mContainer;

	private OnEffectClickListener mOnEffectClickListener;

	public EffectsHorizontalScrollView(final Context context)
	{
		super(context);
	}

	public EffectsHorizontalScrollView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EffectsHorizontalScrollView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private final View.OnClickListener mOnClickListener = new EffectItemClickListener();

	public void setOnEffectClickListener(final OnEffectClickListener onEffectClickListener)
	{
		mOnEffectClickListener = onEffectClickListener;
	}

	public Effect[] getEffects()
	{
		return mEffects;
	}

	public LinearLayout getContainer()
	{
		return mContainer;
	}

	/**
	 * On the first call, the container is either the first child itself or the first LinearLayout
	 * inside a FrameLayout first child, so the layout must already be inflated. Later calls reuse
	 * that container and remove the old rows. Rows are inflated against mContainer for layout
	 * params and then attached by addView, in array order.
	 */
	public void addEffects(final Effect[] effects)
	{
		mEffects = effects;

		if (mContainer != null) {
			mContainer.removeAllViews();
		} else if (getChildAt(0) instanceof LinearLayout) {
			mContainer = (LinearLayout) getChildAt(0);
		} else {
			final FrameLayout frameLayout = (FrameLayout) getChildAt(0);
			for (int i = 0; i < frameLayout.getChildCount(); i++) {
				final View view = frameLayout.getChildAt(i);
				if (view instanceof LinearLayout) {
					mContainer = (LinearLayout) view;
					break;
				}
			}
		}

		final LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final Effect effect : effects) {
			final EffectView row = (EffectView) inflater.inflate(R.layout.row_effect, mContainer, false);
			row.setEffect(effect);
			row.setOnClickListener(mOnClickListener);
			mContainer.addView(row);
		}
	}
	
	/**
	 * Returns the effect of the first selected row in child order. It returns null when there is
	 * no container, no row, or no selected row.
	 */
	public Effect getSelectedEffect()
	{

		if (mContainer != null && mContainer.getChildCount() > 0) {
			for(int i = 0; i < mContainer.getChildCount(); i++) {
				EffectView buttonView = (EffectView) mContainer.getChildAt(i);
				if(buttonView != null && buttonView.isEffectSelected()) {
					return buttonView.getEffect();
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public int getSelectedEffectIndex()
	{
		if (mContainer != null && mContainer.getChildCount() > 0) {
			for(int i = 0; i < mContainer.getChildCount(); i++) {
				EffectView buttonView = (EffectView) mContainer.getChildAt(i);
				if(buttonView != null && buttonView.isEffectSelected()) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Selection compares each row's tag by reference, so only that exact Effect instance is
	 * marked. The scroll target instead matches getEffectMode(true), and the last matching row
	 * wins. The scroll is posted so it runs after pending layout, once the row's left and right
	 * are set; e.g. a row spanning 300 to 500 in a 720-wide view scrolls to 400 - 360 = 40. The
	 * Handler binds to the calling thread's looper, so this must run on a thread that has one.
	 */
	public void setSelectedEffect(final Effect effect)
	{
		if (mContainer != null && effect != null) 
		{
			if(mContainer.getChildCount() > 0){
				View scrollTo = null;
				for(int i = 0; i < mContainer.getChildCount(); i++) {
					EffectView effectView = (EffectView) mContainer.getChildAt(i);
					if(effectView != null) {
						effectView.setEffectSelected(effect == effectView.getEffect());
						if(effect.getEffectMode(true) == effectView.getEffect().getEffectMode(true)) {
							scrollTo = effectView;
						}
					}
				}
				
				if(scrollTo != null) 
				{
					final View s = scrollTo;
					new Handler().post(new Runnable() 
					{
						
						@Override
						public void run() 
						{
							int bounds = (s.getLeft() + s.getRight())/2;
							smoothScrollTo(bounds-getWidth()/2, 0);
						}
					});
				}
			}
		}
	}
	
	public void setSelectedEffect(final Effect effect, final View view)
	{
		setSelectedEffect(effect);
	}
	

	/**
	 * Requires addEffects to have run, since mContainer is not null-checked here.
	 */
	public void update()
	{
		for(int i = 0; i < mContainer.getChildCount(); i++) {
			EffectView effectView = (EffectView) mContainer.getChildAt(i);
			if(effectView != null) {			
				effectView.update();
			}	
		}
	}

	/**
	 * The view received is the EffectView itself, because EffectView forwards its overlay clicks
	 * with itself as the source.
	 */
	class EffectItemClickListener implements OnClickListener
	{
		@Override
		public void onClick(final View view)
		{
			final EffectView row = (EffectView) view;
			if (mOnEffectClickListener == null) {
				setSelectedEffect(row.getEffect(), view);
			} else if (mOnEffectClickListener.onEffectClick(row.getEffect(), row)) {
				setSelectedEffect(row.getEffect(), view);
			}
		}
	}
}
