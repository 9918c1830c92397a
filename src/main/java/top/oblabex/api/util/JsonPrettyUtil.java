package top.oblabex.api.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Writes objects as indented JSON for the log.
 */
public final class JsonPrettyUtil {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private JsonPrettyUtil() {
  }

  /**
   * Write an object as indented JSON.
   *
   * @param value The object
   * @return The indented JSON
   */
  public static String jsonPretty(Object value) {
    try {
      return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(value);
    } catch (JsonProcessingException ex) {
      throw new IllegalArgumentException("Not writable as JSON: " + ex.getMessage(), ex);
    }
  }
}
