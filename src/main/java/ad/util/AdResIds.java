/*
 * Static accessors that hand out resource ids from the ad_core R class: a click id for the skip
 * control, a confirmation dialog layout with landscape and portrait backgrounds, one logo drawable
 * per ad source, and a chest box icon. Callers pick the method that matches the source or
 * orientation they need, and the class holds no state, so calls can come in any order.
 */
package ad.util;

import plugin.zhangyue.com.ad_core.R;

public class AdResIds 
{

    /**
     * An R.id value, unlike the drawable ids below, so it names a view rather than an image.
     */
    public static int getSkipClickResId()
    {
        return R.id.id_zy_union_skip_click;
    }

    public static int getConfirmDialogLayoutId() 
    {
        return R.layout.download_confirm_dialog;
    }

    public static int getConfirmBackgroundLandscapeResId() 
    {
        return R.drawable.download_confirm_background_landscape;
    }

    public static int getConfirmBackgroundPortraitResId()
    {
        return R.drawable.download_confirm_background_portrait;
    }

    public static int getGdtLogoResId() 
    {
        return R.drawable.zy_union_ad_logo_gdt;
    }

    public static int getBaiduLogoResId() 
    {
        return R.drawable.zy_union_ad_logo_bd;
    }

    public static int getVivoLogoResId()
    {
        return R.drawable.zy_union_ic_union_logo_small_vivo;
    }

    public static int getXfLogoResId()
    {
        return R.drawable.zy_union_ad_logo_xf;
    }
    
    public static int getAqyLogoResId() 
    {
        return R.drawable.zy_union_ad_logo_aqy;
    }

    public static int getCsjLogoResId()
    {
        return R.drawable.zy_union_ad_logo_csj;
    }
    
    public static int getMsLogoResId() 
    {
        return R.drawable.zy_union_ad_logo_ms;
    }

    public static int getInmobiLogoResId()
    {
        return R.drawable.zy_union_ad_logo_inmobi;
    }
    
    public static int getFlLogoResId() 
    {
        return R.drawable.zy_union_ad_logo_fl;
    }
    
    public static int getHwLogoResId()
    {
        return R.drawable.zy_union_ic_logo_hw;
    }
    
    public static int getKuaishouLogoResId() 
	{
        return R.drawable.zy_union_ic_logo_kuaishou;
    }
    
    
    
    public static int getChestBoxIconResId()
    {
        return R.drawable.icon_chestbox;
    }

    /**
     * Logos for the DSP codes that have no logo of their own: the general DSP logo.
     */
    public static int emptyKeyLogo()
    {
        return R.drawable.zy_union_ad_logo_dsp;
    }

    /**
     * Returns the same drawable as emptyKeyLogo; since they are separate methods, pointing one at
     * another logo leaves the other unchanged.
     */
    public static int emptyTextLogo()
    {
        return R.drawable.zy_union_ad_logo_dsp;
    }
}
