/*
 * Runs generated Apollo operations without a network. A fixed JSON response is parsed into the
 * contact detail query's model, and a contact mutation's variables are written to JSON and
 * searched as text.
 */
package app.graphql

import com.aldevex.CreateContactMutation
import com.aldevex.DetailForContactIdQuery
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.buildJsonString
import com.apollographql.apollo3.api.parseJsonResponse
import input.CreateContactInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ContactOperationsTest {
    @Test
    fun contactDetailResponseIsReadIntoTheModel() {
        // The response puts a null inside contactPhoneNumbers and sets savedSearches to null, so
        // the test covers nulls inside lists as well as null fields.
        val json = """{"data":{"contact":{"__typename":"Contact","id":"c1","firstName":"Ann","lastName":"Lee",
            "hidden":false,"photoUrl":null,"notes":"buyer","activeSince":"2024-01-02","sources":[{"sourceType":"MATRIX"}],
            "contactPhoneNumbers":[{"id":"p1","editable":true,"fieldName":"mobile","phoneNumber":"555-0100","sourceType":"MATRIX","refId":"r1"},null],
            "contactEmailAddresses":[],"savedListings":[{"name":"Cart","sourceType":"MATRIX","listings":[{"mlsNumber":"123","uid":"u1"}]}],
            "savedSearches":null}}}"""
        // dataAssertNoErrors throws if the response carries errors. The detail is read through the
        // contact's agentContactDetail.
        val detail = DetailForContactIdQuery("c1").parseJsonResponse(json).dataAssertNoErrors.contact!!.agentContactDetail
        assertEquals("Ann", detail.firstName)
        assertEquals(false, detail.hidden)
        assertEquals("555-0100", detail.contactPhoneNumbers!![0]!!.phoneNumber)
        assertNull(detail.contactPhoneNumbers!![1])
        assertEquals("123", detail.savedListings!![0]!!.listings!![0]!!.mlsNumber)
        assertNull(detail.savedSearches)
    }

    @Test
    fun mutationVariablesWriteOnlyPresentInputFields() {
        // Optional.Present(null) is written as an explicit null. lastName is not passed, and the
        // test expects it to be left out altogether.
        val input = CreateContactInput(firstName = Optional.Present("Ann"), notes = Optional.Present(null),
            refId = "r1", sourceType = "MATRIX")
        val variables = buildJsonString {
            // serializeVariables writes only the fields, so they are wrapped in an object here to
            // make a complete JSON string.
            beginObject()
            CreateContactMutation(input).serializeVariables(this, CustomScalarAdapters.Empty)
            endObject()
        }
        // The JSON is also passed as the failure message, so a failed check prints what was
        // written.
        assertTrue(variables, variables.contains("\"firstName\":\"Ann\""))
        assertTrue(variables, variables.contains("\"notes\":null"))
        assertTrue(variables, variables.contains("\"refId\":\"r1\""))
        assertFalse(variables, variables.contains("lastName"))
    }
}
