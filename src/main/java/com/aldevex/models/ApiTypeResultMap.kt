package com.aldevex.models

/**
 * Holds results returned by the api, keyed by id.
 * @param K The type of the keys
 * @param V The type of the results
 * @property resultList The results by key.
 */
class ApiTypeResultMap<K, V>(val resultList: Map<K, V>? = null) : BaseModel()
