/*
 * Holds a callback, a source and three longs, with both references unset at construction.
 */
package org.cocos2dx.lib;

import zhanlangii.Callback;

class b {
	zhanlangii.Source b;
	long c;
	long d;
	long e;
	Callback a;

	b() {
		this.a = null;
		this.b = null;
		this.a();
	}

	void a() {

	}
}
