/*
 * Holds one record read from or written to the Firebase Realtime Database, made of nullable flags,
 * text fields, string-keyed maps and key strings. Every parameter has a default, so Kotlin also
 * generates the no-argument constructor that Firebase's reflective mapper needs.
 */
package app.bible.model

import com.google.firebase.database.IgnoreExtraProperties

/**
 * Database properties with no matching field are skipped during mapping instead of raising
 * warnings.
 */
@IgnoreExtraProperties
data class GepModel(
    var ativo: Boolean? = null,
    var certificado: Boolean? = null,
    var comentario: String? = null,
    var perguntaAluno: String? = null,
    val instrucao: String? = null,
    val conclusao: String? = null,
    var imagem: String? = null,
    val objetivo:String? = null,
    val aurgumentos: Map<String, Any>? = null,
    val argumentos: Map<String, Any>? = null,
    val pergunta: Map<String, String>? = null,
    val resposta: Map<String, String>? = null,

    val verisculos: Map<String, Any>? = null,
    var script: String? = null,
    var tipo: String? = null,
    var cap: String? = null,
    var livro: String? = null,
    var ver: String? = null,
    var alunokey: String? = null,
    var respostakey: String? = null,
    var aulakey: String? = null,
    var cor:Int = 0
)
