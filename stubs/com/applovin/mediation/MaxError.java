// Stand-in for the AppLovin MAX SDK, which is an ad service: it shows no ad and calls no server.
package com.applovin.mediation;

public interface MaxError {
}
