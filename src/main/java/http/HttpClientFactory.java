/*
 * Supplies React Native's networking with clients built straight from OkHttpClientProvider's
 * default builder, adding no settings of its own. MainActivityTest checks that the provider holds
 * this factory.
 */
package http;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import okhttp3.OkHttpClient;

/**
 * Makes the OkHttp clients that React Native's networking uses. They carry React Native's cookie
 * jar container, which its NetworkingModule casts the cookie jar to.
 */
public class HttpClientFactory implements OkHttpClientFactory {
  @Override
  public OkHttpClient createNewNetworkModuleClient() {
    return OkHttpClientProvider.createClientBuilder().build();
  }
}
