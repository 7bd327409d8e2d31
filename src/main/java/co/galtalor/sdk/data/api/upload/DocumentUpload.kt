/*
 * Builds the upload descriptor for one file by turning a toolkit DocumentType into three server
 * codes: a pose, a category and a subcategory. The create factory runs the three private mappings
 * on the same DocumentType. It then hands their results, with the file and its name, to the
 * constructor. Each enum carries the lowercase code string for its value.
 */
package co.galtalor.sdk.data.api.upload

import co.galtalor.toolkit.model.DocumentType
import co.galtalor.toolkit.model.DocumentType.*
import java.io.File

class DocumentUpload(
    val name: String,
    type: String,
    val tag: Pose,
    val category: Kind,
    val subCategory: DocType,
    val file: File
) {

    enum class Pose(val code: String) {
        FRONT("front"),
        BACK("back"),
        FULL("full"),
        SMILE("smile"),
        DEFAULT("default")
    }

    enum class Kind(val code: String) {
        DOCUMENT("document"),
        PHOTO("photo")
    }

    enum class DocType(val code: String) {
        CRLV("crlv"),
        CNH("cnh"),
        RG("rg"),
        TYPIFIED("doc"),
        POA("poa"),
        DEFAULT("generic"),
        SELFIE("selfie")
    }

    companion object {

        /**
         * Only the two liveness frames count as photos; every other DocumentType falls to
         * DOCUMENT.
         */
        private fun categoryOf(
            docType: DocumentType
        ): Kind = when (docType) {
            LIVENESS_FRAME_SERIOUS,
            LIVENESS_FRAME_SMILE -> Kind.PHOTO
            else -> Kind.DOCUMENT
        }

        /**
         * This when has no else branch, so a new DocumentType value stops compilation until it is
         * mapped here; poseOf follows the same rule.
         */
        private fun subCategoryOf(
            docType: DocumentType
        ): DocType = when (docType) {
            CNH -> DocType.CNH
            RG_FRONT,
            RG_BACK -> DocType.RG
            // The typified front, back and full document map to TYPIFIED ("doc"), while only CNH
            // maps to CNH.
            TYPIFIED_BACK,
            TYPIFIED_FRONT,
            TYPIFIED -> DocType.TYPIFIED
            PROOF_OF_ADDRESS_BACK,
            PROOF_OF_ADDRESS_FRONT,
            PROOF_OF_ADDRESS -> DocType.POA
            LIVENESS_FRAME_SERIOUS,
            LIVENESS_FRAME_SMILE -> DocType.SELFIE
            GENERIC_BACK,
            GENERIC_FRONT -> DocType.DEFAULT
            // GENERIC shares DEFAULT ("generic") with its front and back sides, and only poseOf
            // tells them apart.
            GENERIC -> DocType.DEFAULT
        }

        /**
         * Side types map to FRONT or BACK, while CNH, TYPIFIED and PROOF_OF_ADDRESS map to FULL.
         * For example, LIVENESS_FRAME_SMILE gives SMILE and LIVENESS_FRAME_SERIOUS gives FRONT.
         */
        private fun poseOf(
            docType: DocumentType
        ): Pose = when (docType) {
            CNH -> Pose.FULL
            RG_FRONT -> Pose.FRONT
            RG_BACK -> Pose.BACK
            TYPIFIED_BACK -> Pose.BACK
            TYPIFIED_FRONT -> Pose.FRONT
            TYPIFIED -> Pose.FULL
            PROOF_OF_ADDRESS_BACK -> Pose.BACK
            PROOF_OF_ADDRESS_FRONT -> Pose.FRONT
            PROOF_OF_ADDRESS -> Pose.FULL
            LIVENESS_FRAME_SERIOUS -> Pose.FRONT
            LIVENESS_FRAME_SMILE -> Pose.SMILE
            GENERIC_BACK -> Pose.BACK
            GENERIC_FRONT -> Pose.FRONT
            GENERIC -> Pose.DEFAULT
        }

        /**
         * Example: a TYPIFIED_FRONT file gives pose FRONT, category DOCUMENT and subCategory TYPIFIED,
         * and keeps the file's own name.
         */
        fun create(file: File, docType: DocumentType): DocumentUpload {
            val name = file.name
            val tag = poseOf(docType)
            val category = categoryOf(docType)
            val subCategory = subCategoryOf(docType)
            return DocumentUpload(name, "type", tag, category, subCategory, file)
        }
    }
}
