/*
 * Declares the endpoint at path ad/cfg that returns an AdCfgBundle.
 */
package ad.schedule;

import com.zy.ad.net.retrofit.ano.Path;

import ad.config2.AdCfgBundle;
import net.garrobex.HttpCall;

public interface AdConfigApi {
    @Path("ad/cfg")
    HttpCall<AdCfgBundle> fetchAdConfig();
}
