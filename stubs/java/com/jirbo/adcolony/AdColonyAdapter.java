// Stand-in: plain replacement of the AdColony mediation adapter; only its class literal is used.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
