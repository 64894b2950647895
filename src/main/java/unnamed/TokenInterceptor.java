/*
 * OkHttp interceptor that puts the stored open-API token in an Authorization header and the user
 * token in a u-token header on every request. On a 401 response it asks OpenApi for an open token
 * and resends the request, with Authorization rebuilt from whatever the openToken field then
 * holds. Both fields are shared across intercept calls and overwritten at the start of each one.
 */
package unnamed;

import com.dorvizo.casamiel.MyApplication;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.UTokenBean;
import com.dorvizo.casamiel.net.netModel.OpenTokenBean;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;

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
            // The value is the token type and access token separated by a space; type Bearer and
            // token abc give "Bearer abc".
            builder.header("Authorization", String.format("%s %s", openToken.getToken_type(), openToken.getAccess_token()));
        }
        //添加用户token
        if (uToken != null) {
            builder.header("u-token", uToken.getAccess_token());
        }
        Request request = builder.build();
        Response response = chain.proceed(request);
        // On 401 the first response is closed before the retry, and the retry happens only while
        // an open token is held; otherwise the 401 response is returned as is.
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
                // The success handler rereads the token through AppCommon into the field that
                // addAuthHeader reads.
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
        // A non-GET request without a body is resent unchanged, keeping the headers set in
        // intercept.
        if(body==null && !method.equalsIgnoreCase("GET")) {
            return chain.proceed(res);
        }
        Request request;
        // GET requests are rebuilt without a body; others keep their method and body, and header
        // replaces only Authorization, so u-token carries over from the first attempt.
        if(method.equalsIgnoreCase("GET")){
            request = addAuthHeader(res.newBuilder()).get().build();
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
}
