// Stand-in for the LiveTex chat SDK's message entities (ru.livetex.sdk.entity: HistoryEntity, GenericMessage, TextMessage, FileMessage, Visitor).
package ru.livetex.sdk.entity

import java.util.Date

/** Messages of the dialog, oldest first. */
class HistoryEntity(val messages: List<GenericMessage>)

abstract class GenericMessage(val id: String, val createdAt: Date, val creator: Creator)

class TextMessage(id: String, val content: String, createdAt: Date, creator: Creator) : GenericMessage(id, createdAt, creator)

class FileMessage(id: String, val name: String, createdAt: Date, val url: String, creator: Creator) : GenericMessage(id, createdAt, creator)

/** Who wrote a message: the visitor (the app's user) or a support employee. */
abstract class Creator

class Visitor : Creator()

class Employee : Creator()
