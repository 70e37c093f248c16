/* Stand-in for the ads SDK's ad request (the SDK is not served by any registry). */
package ads;

public final class AdLoadRequest {
    public final AdRequestBuilder builder;

    public AdLoadRequest(AdRequestBuilder builder) {
        this.builder = builder;
    }
}
