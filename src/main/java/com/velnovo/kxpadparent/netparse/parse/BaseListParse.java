package com.velnovo.kxpadparent.netparse.parse;

import java.util.List;

/**
 * Turns a server answer into a list of beans.
 */
public abstract class BaseListParse<T> {
	public abstract List<T> parser(String json);
}
