package ad.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceHelper {

	/**
	 * Drawable of the context's own resources (the ad activities hand out the host's), themed by
	 * the context.
	 */
	public static Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId, context.getTheme());
	}
}
