/*
 * Resolves a fixed upload host to an IP through a remote lookup service and builds the upload
 * address from it. prefetchUploadDomain posts the lookup, and its response is stored through
 * IpLoader. getUploadUrl later reads that stored JSON synchronously, so it yields an address only
 * after a lookup response has been saved. Until then it returns an empty string.
 */
package cn.garmevio.photo.ui.send.tag;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.api.cache.ip.IpLoader;
import cn.garmevio.photo.net.request.RequestHelper;
import cn.garmevio.photo.data.model.appinfo.ip.IpItem;
import cn.garmevio.photo.data.model.appinfo.ip.IpSet;
import cn.garmevio.photo.data.parse.IpParse;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 域名解析为ip类
public class DomainIpResolver {
    private final static String TAG = DomainIpResolver.class.getSimpleName();

    private Context context;
    private IpLoader ipLoader;

    public static DomainIpResolver create(Context context) {
        return new DomainIpResolver(context);
    }

    public DomainIpResolver(Context context) {
        this.context = context;
        this.ipLoader = new IpLoader(context);
    }

    public void prefetchUploadDomain() {
        requestIp("upload.example");
    }

    public String getUploadUrl() {
        String ip = resolveIp("upload.example");
        return TextUtils.isEmpty(ip) ? "" : "http://" + ip + "/upload_service/upload_v3.items.php";
    }

    /**
     * The lookup is asynchronous through the app-wide Volley queue, and its result reaches only
     * the listener field below.
     */
    private void requestIp(String domain) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("domains", domain);

        RequestHelper.request(
            "http://api.example/mobile/v3.0/photoapp/domain_to_ip.php",
            MyApplication.getRequestQueue(),
            listener,
            errorListener,
            params
        );
    }

    private String resolveIp(String domain) {
        String json = ipLoader.getIpJson();

        return findIp(json, domain);
    }

    /**
     * Scans entries in order and returns the IP of the first entry whose domain matches exactly.
     * An unparsable or empty set, or no match, gives an empty string.
     */
    private String findIp(String json, String domain) {
        IpSet ips = IpParse.parseJson(json);

        if (ips == null || ips.getList() == null) {
            return "";
        }

        for (int i = 0; i < ips.getList().size(); i++) {
            IpItem item = (IpItem) ips.getList().get(i);
            String domainItem = item.getDomain();
            String ipItem = item.getIp();
            if (domainItem.equals(domain)) {
                return ipItem;
            }
        }

        return "";
    }

    private Response.Listener<String> listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            //返回数据含有list时缓存
            try {
                // A body that is not a JSON object, or has no "list" array, throws JSONException
                // here, so the save below is skipped.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (jsonArray != null) {
                    // The whole response, not just the list, is stored, and findIp parses it again
                    // on every getUploadUrl call.
                    ipLoader.saveIpJson(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {}
    };

}
