package contacts;

import matrixparsers.MatrixContactParser;

/**
 * Reads the MLS API's contacts, which come in the same form as the Matrix contact calls'.
 */
public class ContactMapper extends MatrixContactParser {
}
