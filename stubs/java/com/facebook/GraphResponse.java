package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse: only carries what the request answered with, for
 * logging.
 */
public class GraphResponse {

    private final Object graphObject;

    GraphResponse(Object graphObject) {
        this.graphObject = graphObject;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + graphObject + "}";
    }
}
