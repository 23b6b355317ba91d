/*
 * Collects ad targeting key-value pairs into one Bundle through chained setters; build() returns
 * that same Bundle.
 */
package com.cydara.mmedia.app.ads;

import android.os.Bundle;

public class TargetingBuilder
{
	Bundle mTargeting = new Bundle();
	
	public TargetingBuilder page(String value)
	{
		mTargeting.putString("page", value);
		
		return this;
	}
	
	public TargetingBuilder article(int value)
	{
		mTargeting.putInt("article", value);
		
		return this;
	}
	
	public TargetingBuilder section(String value)
	{
		mTargeting.putString("section", value);
		
		return this;
	}
	
	public TargetingBuilder sections(String[] value)
	{
		// Uses the same "section" key as section(), so whichever of the two runs last replaces the
		// other.
		mTargeting.putStringArray("section", value);
		
		return this;
	}
	
	public final Bundle build()
	{
		return mTargeting;
	}
}
