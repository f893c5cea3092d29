package com.caldefen.android;

public final class LabelCount {

	public String label;
	public int count;

	public LabelCount() {
	}
}
