package top.oblabex.core.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import top.oblabex.core.exception.DidAuthException;

/**
 * Posts the holder's JSON requests to the relying party and the certifier.
 */
public abstract class DidHolderNetHandler extends DidHolderHandler {
  private static final HttpClient CLIENT = HttpClient.newHttpClient();
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final String relyingerBaseUrl;
  private final String certifierBaseUrl;

  /**
   * The constructor.
   *
   * @param relyingerBaseUrl The base URL of the relying party
   * @param certifierBaseUrl The base URL of the certifier
   */
  protected DidHolderNetHandler(String relyingerBaseUrl, String certifierBaseUrl) {
    this.relyingerBaseUrl = relyingerBaseUrl;
    this.certifierBaseUrl = certifierBaseUrl;
  }

  /**
   * Post to the relying party.
   *
   * @param request The request
   * @param pathOrUrl A path under the relying party base URL, or a full URL
   * @param type The type of the answer
   * @param <T> The type of the answer
   * @return The answer, or null for an empty body
   */
  protected <T> T relyingerApiPost(Object request, String pathOrUrl, Class<T> type) {
    return relyingerApiPost(request, pathOrUrl, type, Map.of());
  }

  /**
   * Post to the relying party with extra headers.
   *
   * @param request The request
   * @param pathOrUrl A path under the relying party base URL, or a full URL
   * @param type The type of the answer
   * @param headers The extra headers
   * @param <T> The type of the answer
   * @return The answer, or null for an empty body
   */
  protected <T> T relyingerApiPost(
      Object request, String pathOrUrl, Class<T> type, Map<String, String> headers) {
    return post(relyingerBaseUrl, request, pathOrUrl, type, headers);
  }

  /**
   * Post to the certifier.
   *
   * @param request The request
   * @param pathOrUrl A path under the certifier base URL, or a full URL
   * @param type The type of the answer
   * @param <T> The type of the answer
   * @return The answer, or null for an empty body
   */
  protected <T> T certifierApiPost(Object request, String pathOrUrl, Class<T> type) {
    return post(certifierBaseUrl, request, pathOrUrl, type, Map.of());
  }

  private <T> T post(
      String baseUrl, Object request, String pathOrUrl, Class<T> type, Map<String, String> headers) {
    String lower = pathOrUrl.toLowerCase();
    String url = lower.startsWith("http://") || lower.startsWith("https://")
        ? pathOrUrl : baseUrl + pathOrUrl;
    try {
      HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
          .header("Content-Type", "application/json")
          .POST(HttpRequest.BodyPublishers.ofByteArray(MAPPER.writeValueAsBytes(request)));
      headers.forEach(builder::header);
      HttpResponse<String> response =
          CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
      if (response.statusCode() / 100 != 2) {
        throw new DidAuthException(
            "POST " + url + " refused: HTTP " + response.statusCode() + " " + response.body());
      }
      return response.body().isBlank() ? null : MAPPER.readValue(response.body(), type);
    } catch (IOException ex) {
      throw new DidAuthException("POST " + url + " failed: " + ex);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new DidAuthException("POST " + url + " interrupted");
    }
  }
}
