/*
 * Immutable value holding a UUID, a status code and a response body, with no null checks at
 * construction. Equality and hashing both use all three fields, so equal instances always hash
 * alike.
 */
package com.dorsadex.odf2.service;

import java.util.Objects;
import java.util.UUID;

public class BpDetails {

    private final UUID uuid;
    private final int statusCode;
    private final String responseBody;

    public BpDetails(UUID uuid, int statusCode, String responseBody) {
        this.uuid = uuid;
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    @Override
    public String toString() {
        return "BpDetails{" +
                "uuid=" + uuid +
                ", statusCode=" + statusCode +
                ", responseBody='" + responseBody + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared rather than instanceof, an instance of a subclass never
        // equals a BpDetails.
        if (o == null || getClass() != o.getClass()) return false;
        BpDetails bpDetails = (BpDetails) o;
        // Objects.equals lets two null UUIDs or bodies count as equal.
        return statusCode == bpDetails.statusCode &&
                Objects.equals(uuid, bpDetails.uuid) &&
                Objects.equals(responseBody, bpDetails.responseBody);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, statusCode, responseBody);
    }
}
