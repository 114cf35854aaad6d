/*
 * Turns an annotated interface into a dynamic proxy. Each call on the proxy builds a ServiceMethod
 * from this client, the called method and its arguments, and returns the HttpCall it creates
 * without sending it. The Builder only carries baseUrl into a new client.
 */
package net.garrobex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ApiClient {

    public String baseUrl;

    public ApiClient() {

    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public <T> T create(final Class<T> apiInterface) {

        final InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                ServiceMethod serviceMethod = new ServiceMethod(ApiClient.this, method, objects);
                HttpCall httpCall = serviceMethod.createCall();
                return httpCall;
            }
        };
        // The handler ignores the proxy argument and returns an HttpCall for whichever interface
        // method is invoked.
        return (T) Proxy.newProxyInstance(ApiClient.class.getClassLoader(), new Class[]{apiInterface}, handler);
    }

    public static class Builder {

        public String baseUrl;

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public ApiClient build() {
            ApiClient apiClient = new ApiClient();
            apiClient.baseUrl = baseUrl;
            return apiClient;
        }

    }

}
