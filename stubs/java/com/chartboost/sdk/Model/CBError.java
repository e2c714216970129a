// Stand-in for the Chartboost SDK (com.chartboost.sdk.Model.CBError): the error types; the app
// only names CBImpressionError as a parameter type.
package com.chartboost.sdk.Model;

public class CBError {

	public enum CBImpressionError {
	}
}
