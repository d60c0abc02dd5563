/*
 * A JSON model with no fields of its own; values are read by key through get.
 */
package json

class MappingIdResponse : JsonObjectModel()
