package com.aldevex.models

/**
 * Holds a list of results returned by the api.
 * @param T The type of the results
 * @property resultList The list of results.
 */
class ApiTypeResultList<T>(val resultList: List<T>? = null) : BaseModel()
