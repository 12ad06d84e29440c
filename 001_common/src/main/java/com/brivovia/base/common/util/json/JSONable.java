package com.brivovia.base.common.util.json;

/**
 * Marks a class whose declared fields JSONUtil writes as a JSON object.
 */
public interface JSONable {
}
