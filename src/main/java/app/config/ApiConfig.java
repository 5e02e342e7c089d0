/*
 * Holds the server base URL in one mutable static field.
 */
package app.config;

import java.io.Serializable;

public class ApiConfig implements Serializable {
    public static String baseUrl = "http://downloads.example/";
}
