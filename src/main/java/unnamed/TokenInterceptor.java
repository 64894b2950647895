package unnamed;

import android.text.TextUtils;

import com.dorvizo.casamiel.MyApplication;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.UTokenBean;
import com.dorvizo.casamiel.net.netModel.OpenTokenBean;
import com.dorvizo.casamiel.utils.LogUtils;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * token过期处理拦截器
 */
public class TokenInterceptor implements Interceptor {

    private OpenTokenBean openToken;
    private UTokenBean uToken;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        openToken = AppCommon.getOpenToken(MyApplication.getInstance());
        uToken = AppCommon.getUToken(MyApplication.getInstance());
        //添加openApi的token
        if (openToken != null) {
            builder.header("Authorization", String.format("%s %s", openToken.getToken_type(), openToken.getAccess_token()));
        }
        //添加用户token
        if (uToken != null) {
            builder.header("u-token", uToken.getAccess_token());
        }
        Request request = builder.build();
        Response response = chain.proceed(request);
        if(response.code()==401){
            refreshOpenToken();
            if(openToken!=null){
                response.close();
                return retryRequest(chain, request);
            }
        }
        return response;
    }

    //刷新openToken
    private void refreshOpenToken(){
        OpenApi.getInstance().getOpenToken(true,new StringCallback<String>() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String s) {
                openToken = AppCommon.getOpenToken(MyApplication.getInstance());
            }
        });
    }

    /**
     * 当token过期时用新token重试请求
     */
    private Response retryRequest(Chain chain, Request res) throws IOException {
        return rebuildAndProceed(chain,res);
    }

    private Response rebuildAndProceed(Chain chain, Request res) throws IOException {
        String method = res.method();
        RequestBody body = res.body();
        if(body==null){
            if(!method.equalsIgnoreCase("GET")) {
                return chain.proceed(res);
            }
            body = parseQueryToForm(res.url().query());
        }
        Request request;
        if(method.equalsIgnoreCase("GET")){
            // a GET request without a query has no form body to re-encode
            String url = body == null ? null : encodeFormBody((FormBody)body);
            LogUtils.debug("TokenInterceptor", "uuok.GET.Error.newUrl:$url");
            HttpUrl newUrl = res.url();
            request = addAuthHeader(res.newBuilder()).url(newUrl).get().build();
        }else{
            request = addAuthHeader(res.newBuilder()).method(method, body).build();
        }
        return chain.proceed(request);
    }

    private Request.Builder addAuthHeader(Request.Builder b){
        //添加openApi的token
        if (openToken != null) {
            b.header("Authorization", String.format("%s %s", openToken.getToken_type(), openToken.getAccess_token()));
        }
        return b;
    }

    private FormBody parseQueryToForm(String query){
        if(query==null) return null;
        String[] paramStrs = query.split("&");
        if(paramStrs==null) return null;
        Map<String,String> paramMap = new TreeMap<>();
        FormBody.Builder builder = new FormBody.Builder();
        for (String paramStr: paramStrs) {
            String[] keyValue = paramStr.split("=");
            if(keyValue.length>=2) {
                paramMap.put(keyValue[0], keyValue[1]);
                builder.add(keyValue[0], keyValue[1]);
            }
        }
        return builder.build();
    }

    private String encodeFormBody(FormBody body){
        List<String> namesAndValues = new ArrayList<>();
        for (int i = 0, size = body.size(); i < size; i++) {
            String name = body.encodedName(i);
            String value = body.encodedValue(i);
            if (!TextUtils.isEmpty(name)) {
                namesAndValues.add(name);
                namesAndValues.add(value);
            }
        }
        StringBuilder sb = new StringBuilder();
        appendEncodedPairs(sb,namesAndValues);
        return sb.toString();
    }

    private void appendEncodedPairs(StringBuilder sb, List<String> namesAndValues) {
        for (int i = 0, size = namesAndValues.size(); i < size; i += 2) {
            String name = namesAndValues.get(i);
            String value = namesAndValues.get(i + 1);
            if (i > 0) sb.append('&');
            sb.append(name);
            if (value != null) {
                sb.append('=');
                sb.append(value);
            }
        }
    }


}
