/* Stand-in for the ads SDK's request builder (the SDK is not served by any registry). */
package ads;

public final class AdRequestBuilder {
}
