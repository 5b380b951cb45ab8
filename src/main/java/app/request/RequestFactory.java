/*
 * Contract that builds a Response from a path, an id and an enum-keyed body.
 */
package app.request;

import java.util.EnumMap;

import model.Response;

public interface RequestFactory {
    Response createRequest(String path, int id, EnumMap<?, ?> body);
}
