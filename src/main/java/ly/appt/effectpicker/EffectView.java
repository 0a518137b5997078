/*
 * Shows one effect as a row with an image, a title, a second centred title, two badges and a
 * clickable overlay. Its fields are bound lazily through ButterKnife, so setEffect or
 * setOnClickListener must run before update, setEffectButtonImage or the other setters that touch
 * the views. setEffect stores the effect both in a field and as the view's tag. Badge visibility
 * comes from the effect's free flag and the purchase state read from IABSupport and
 * ALAppController. Selection is only a flag here; the scroll view that holds the rows reads and
 * writes it.
 */
package ly.appt.effectpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.heavendevils.monster.R;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.IAB.IABSupport;
import ly.appt.model.Effect;

import android.support.v4.view.ViewCompat;

public class EffectView extends RelativeLayout
{
	private static final String TAG = EffectView.class.getSimpleName();

	@BindView(R.id.effect_image)
	ImageView mEffectImage;

	@BindView(R.id.effect_image_badge)
	ImageView mEffectImageBadge;

	@BindView(R.id.effect_image_badge_topleft)
	ImageView mEffectImageBadgeTopLeft;

	@BindView(R.id.effect_text)
	TextView mEffectText;

	@BindView(R.id.effect_text_center)
	TextView mEffectTextCenter;

	@BindView(R.id.overlay)
	View mOverlay;

	private Effect mEffect;
	
	private boolean mSelected = false;
	
	private static final float DEFAULT_SCALE = 1.0f;
	
	private static final float SCALE = 0.0f;

	private static final int SELECTED_COLOR = Color.parseColor("#c00a09");

	public EffectView(final Context context)
	{
		super(context);
	}

	public EffectView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EffectView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		
		ViewCompat.setScaleX(this, DEFAULT_SCALE);
		ViewCompat.setScaleY(this, DEFAULT_SCALE);
	}

	/**
	 * Binds only while one of the checked fields is still null, so the repeated calls from
	 * setEffect and setOnClickListener do not bind again; the check covers three of the six bound
	 * fields.
	 */
	private void init()
	{
		if (mEffectImage == null || mEffectText == null || mOverlay == null) {
			ButterKnife.bind(this, this);
		}
	}

	/**
	 * Reads the tag written by setEffect, so it is null until setEffect has run with a non-null
	 * effect.
	 */
	public Effect getEffect()
	{
		return (Effect) getTag();
	}

	/**
	 * Clicks are taken by the overlay and forwarded with this view as the source, so handlers can
	 * cast it to EffectView. A null listener is ignored and leaves any earlier one on the overlay.
	 */
	@Override
	public void setOnClickListener(final OnClickListener l)
	{
		if (l != null) {
			init();
			mOverlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v)
				{
					l.onClick(EffectView.this);
				}
			});
		}
	}

	/**
	 * Passes the height spec for both dimensions, so the width is measured under the same
	 * constraint as the height.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}

	/**
	 * A null effect leaves the row unchanged. The text colour is reset to white on each call,
	 * replacing any colour set through setEffectTextColorAndTypeface.
	 */
	public void setEffect(final Effect effect)
	{
		if (effect != null) {
			init();
			mEffect = effect;

			mEffectImage.setImageResource(mEffect.getImageResource());
			mEffectText.setText(effect.getTitle());
			mEffectText.setTextColor(Color.WHITE);
			updateEffectImageBadge();
			setTag(effect);
		}
	}

	public void update() 
	{
		mEffectImage.setImageResource(mEffect.getImageResource());
		mEffectText.setText(mEffect.getTitle());
		updateEffectImageBadge();
	}
	
	public void updateEffectImageBadge()
	{
		if (isCrossEffect()) {
			updateCrossEffectImageBadge();
		} else {
			// The badges are hidden when the effect is free, bought singly, or covered by a
			// buy-all purchase. Otherwise mEffectImageBadge shows, except when getGenMode() is 10,
			// where mEffectImageBadgeTopLeft shows instead.
			if (mEffect.isFree() || isPurchased(mEffect) || ALAppController.didPurchaseAll()) {
				mEffectImageBadge.setVisibility(View.GONE);
				mEffectImageBadgeTopLeft.setVisibility(View.GONE);
			} else {
				mEffectImageBadge.setVisibility(View.VISIBLE);
				if (ALAppController.getGenMode() == 10) {
					mEffectImageBadge.setVisibility(View.GONE);
					mEffectImageBadgeTopLeft.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void updateCrossEffectImageBadge()
	{
		if (ApptlyApplication.isAmazonApp()) {
			ApptlyApplication.context().getSharedPreferences(ALAppController.getAmazonSharedPreferenceName(), 0);
		}
	}

	private boolean isCrossEffect()
	{
		return false;
	}

	/**
	 * Any exception from the purchase lookup is logged and counted as not purchased, so a failing
	 * billing query leaves the badge visible unless another condition hides it.
	 */
	private static final boolean isPurchased(final Effect effect)
	{
		boolean b;
		try {
			b = IABSupport.getInstance().isPurchased(effect);
		}
		catch (Exception e) {
			Log.w(TAG, e);
			b = false;
		}
		return b;
	}
	
	public void setEffectSelected(boolean selected)
	{
		if(mSelected != selected) {
			mSelected = selected;
		}
	}
	
	public boolean isEffectSelected()
	{
		return mSelected;
	}
	
	public void setEffectButtonImage(int imageResource)
	{
		mEffectImage.setImageResource(imageResource);
	}

	public void setEffectTextColorAndTypeface(int color, int typeface) 
	{
		mEffectText.setTextColor(color);
		mEffectText.setTypeface(null, typeface);
	}
	
	public void setCenterText(String text)
	{
		mEffectText.setVisibility(View.INVISIBLE);
		mEffectTextCenter.setVisibility(View.VISIBLE);
		mEffectTextCenter.setText(text);
	}
	
	public void setBadgeImage(int resource)
	{
		mEffectImageBadge.setVisibility(View.VISIBLE);
		mEffectImageBadge.setImageResource(resource);
	}
}
