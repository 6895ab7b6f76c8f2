// Stand-in for Play services' result: every answer of an API call carries a status.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
