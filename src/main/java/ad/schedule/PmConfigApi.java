/*
 * Declares the endpoint at path sdk/pm that returns an AdListHolder.
 */
package ad.schedule;

import com.zy.ad.net.retrofit.ano.Path;

import ad.config2.AdListHolder;
import net.garrobex.HttpCall;

public interface PmConfigApi {

    @Path("sdk/pm")
    HttpCall<AdListHolder> fetchPmConfig();

}
