/*
 * Decides whether a set of country strings fits the brand's market. The market is inferred by
 * comparing the brand's configured country list with fixed Canada and United States aliases.
 */
package com.aldevex.util

import app.brand.BrandConfig
import dev.jaldalix.ktx.containsIgnoreCase
import java.util.Collections

object CountryRestrictions {
    private val CANADA: Array<String> = arrayOf("CA", "Canada")
    private val UNITED_STATES: Array<String> = arrayOf("US", "USA", "United States", "United States of America")

    @JvmStatic
    val validCountryCount: Int = BrandConfig.getInstance().getStringList("mraMarketValidCountryList")?.size ?: 0

    @JvmStatic
    fun isMarketAllowed(stringsToTest: List<String>): Boolean {
        val abortContainer: HashMap<String, Boolean> = hashMapOf(
            Pair("abort", false)
        )
        
        // Canada is checked first, so a missing configured list makes the Canada rule apply. For
        // example, list [US] with input [USA] fails the Canada check, shares USA with the US
        // aliases, and is allowed.
        when {
            isCanadianMarket() -> {
                abortContainer["abort"] = areDisjoint(CANADA.asList(), stringsToTest)
            }
            isUnitedStatesMarket() -> {
                abortContainer["abort"] = areDisjoint(UNITED_STATES.asList(), stringsToTest)
            }
            else -> {
                // Neither market matched: always allowed
            }
        }

        return !(abortContainer["abort"] as Boolean)
    }

    /**
     * A missing list counts as a match. Entries match by exact, case-sensitive equality through
     * Collections.disjoint.
     */
    private fun isInValidCountryList(listToTest: List<String>) =
        BrandConfig.getInstance().getStringList("mraMarketValidCountryList")?.let { validCountriesList ->
            !areDisjoint(validCountriesList, listToTest)
        } ?: true

    private fun isInValidCountries(listToTest: Array<String>): Boolean {
        val listToTestToList = listToTest.asList()
        return isInValidCountryList(listToTestToList)
    }

    private fun areDisjoint(l1: List<String>, l2: List<String>): Boolean {
        val disjoint = Collections.disjoint(l1, l2)
        return disjoint

    }

    @JvmStatic
    fun isCanada(country: String): Boolean = CANADA.toSet().containsIgnoreCase(country)

    @JvmStatic
    fun isCanadianMarket(): Boolean = isInValidCountries(CANADA)

    @JvmStatic
    fun isUnitedStatesMarket(): Boolean = isInValidCountries(UNITED_STATES)
}
