/*
 * Stand-in for the ConvenientBanner library's com.bigkoo.convenientbanner.CBViewHolderCreator: makes one holder
 * per banner page.
 */
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {

	Holder createHolder();
}
