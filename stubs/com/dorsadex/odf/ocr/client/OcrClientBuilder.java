// Stand-in for the maker's OCR client builder.
package com.dorsadex.odf.ocr.client;

import com.dorsadex.util.jwt.JwtService;

import java.time.Duration;

public class OcrClientBuilder {
    private final String apiUrl;
    private JwtService jwtService;
    private Duration tokenReusePeriod;
    private String sdk;

    public OcrClientBuilder(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public OcrClientBuilder withJwtAuth(JwtService jwtService, Duration tokenReusePeriod) {
        this.jwtService = jwtService;
        this.tokenReusePeriod = tokenReusePeriod;
        return this;
    }

    public OcrClientBuilder useSdk11() {
        sdk = "sdk11";
        return this;
    }

    public OcrClientBuilder useSdk12() {
        sdk = "sdk12";
        return this;
    }

    public OcrClient build() {
        return new OcrClient(apiUrl + "/" + sdk, jwtService, tokenReusePeriod);
    }
}
