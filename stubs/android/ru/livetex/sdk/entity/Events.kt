// Stand-in for the LiveTex chat SDK's event and response entities (ru.livetex.sdk.entity: AttributesRequest, DialogState, EmployeeTypingEvent, FileUploadedResponse, ResponseEntity).
package ru.livetex.sdk.entity

/** Support asks a new visitor who they are. */
class AttributesRequest

class DialogState

class EmployeeTypingEvent

/** An uploaded file: its name and where it is kept. */
class FileUploadedResponse(val name: String, val url: String)

/** The acknowledgement of a sent message. */
class ResponseEntity
