// Stand-in for the maker's JWT service: mints the token the OCR client authenticates with.
package com.dorsadex.util.jwt;

public interface JwtService {
    String createToken();
}
