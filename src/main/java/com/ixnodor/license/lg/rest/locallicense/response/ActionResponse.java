/*
 * A mutable bean holding a signed answer as header, payload and signature, with the algorithm name
 * in the nested Header bean; nothing here checks the signature or decodes the payload.
 */
package com.ixnodor.license.lg.rest.locallicense.response;

/**
 * A signed answer of the local licence manager: the payload, its signature (Base64) and a header
 * naming the signature algorithm.
 */
public class ActionResponse {

    private Header header;
    private String payload;
    private String signature;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Static, so a Header can be created on its own without an enclosing ActionResponse.
     */
    public static class Header {

        private String alg;

        public String getAlg() {
            return alg;
        }

        public void setAlg(String alg) {
            this.alg = alg;
        }
    }
}
