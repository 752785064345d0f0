/*
 * Stand-in for the Facebook SDK's graph request methods.
 */
package com.facebook;

/**
 * Unlike the SDK's enum, this one has no DELETE.
 */
public enum HttpMethod {
	GET, POST
}
