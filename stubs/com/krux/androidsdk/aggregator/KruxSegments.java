// Stand-in for the Krux (Salesforce DMP) SDK (not served): receives the user's segments.
package com.krux.androidsdk.aggregator;

public interface KruxSegments {
    void getSegments(String segments);
}
