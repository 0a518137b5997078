/*
 * Fills EffectView's six view fields from a source view by id for ButterKnife, and clears them
 * again on unbind.
 */
package ly.appt.effectpicker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.heavendevils.monster.R;

import butterknife.internal.Utils;

public class EffectView_ViewBinding<T extends EffectView> implements Unbinder
{
	protected T target;

	/**
	 * Each lookup throws an exception naming the quoted field if the id is missing from source.
	 * The typed lookups also throw if the view found has the wrong type.
	 */
	public EffectView_ViewBinding(final T target, final View source)
	{
		this.target = target;
		target.mEffectImage = Utils.findRequiredViewAsType(source, R.id.effect_image, "field 'mEffectImage'", ImageView.class);
		target.mEffectImageBadge = Utils.findRequiredViewAsType(source, R.id.effect_image_badge, "field 'mEffectImageBadge'", ImageView.class);
		target.mEffectText = Utils.findRequiredViewAsType(source, R.id.effect_text, "field 'mEffectText'", TextView.class);
		target.mEffectTextCenter = Utils.findRequiredViewAsType(source, R.id.effect_text_center, "field 'mEffectTextCenter'", TextView.class);
		target.mOverlay = Utils.findRequiredView(source, R.id.overlay, "field 'mOverlay'");
		target.mEffectImageBadgeTopLeft = Utils.findRequiredViewAsType(source, R.id.effect_image_badge_topleft, "field 'mEffectImageBadgeTopLeft'", ImageView.class);
	}

	/**
	 * Nulls every bound field and drops the target, so a second unbind throws
	 * IllegalStateException.
	 */
	@Override
	public void unbind()
	{
		T target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			target.mEffectImage = null;
			target.mEffectImageBadge = null;
			target.mEffectText = null;
			target.mEffectTextCenter = null;
			target.mOverlay = null;
			target.mEffectImageBadgeTopLeft = null;
			this.target = null;
		}
	}
}
