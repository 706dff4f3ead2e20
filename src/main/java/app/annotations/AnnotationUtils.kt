/*
 * Holds fixed annotation ClassIds and inspects a compiled Kotlin class's annotations.
 * hasTargetAnnotation walks the class annotations with a one-off visitor that sets a captured
 * flag. The two getters return ClassIds that are built once, when the object is initialized.
 */
package app.annotations

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.load.java.JvmAbi
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.name.ClassId

object AnnotationUtils {

    /**
     * Returns true if any annotation the visitor reaches has a class id equal to JvmAbi.REPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION. The
     * visitor only records the match and returns null for every annotation.
     */
    fun hasTargetAnnotation(klass: KotlinJvmBinaryClass): Boolean {
        // The anonymous visitor below captures this flag. It starts false, so a class with no
        // matching annotation yields false.
        var hasTarget = false
        klass.loadClassAnnotations(object : KotlinJvmBinaryClass.AnnotationVisitor {

            override fun visitEnd() {}

            override fun visitAnnotation(classId: ClassId, source: SourceElement): KotlinJvmBinaryClass.AnnotationArgumentVisitor? {
                if (classId == JvmAbi.INSTANCE.getREPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION())
                    hasTarget = true
                // No argument visitor is handed back, so only each annotation's class id is
                // examined.
                return null
            }
        }, null)
        return hasTarget
    }

    fun getAnnotationClassIds(): Set<ClassId> = annotationClassIds

    fun getRepeatableAnnotationId(): ClassId = repeatableAnnotationId

    /**
     * Each of the six JvmAnnotationNames names becomes a top-level ClassId in a LinkedHashSet, so
     * iteration keeps the listed order.
     */
    private val annotationClassIds: Set<ClassId> = listOf(
        JvmAnnotationNames.METADATA_FQ_NAME, JvmAnnotationNames.JETBRAINS_NOT_NULL_ANNOTATION,
        JvmAnnotationNames.JETBRAINS_NULLABLE_ANNOTATION, JvmAnnotationNames.TARGET_ANNOTATION,
        JvmAnnotationNames.RETENTION_ANNOTATION, JvmAnnotationNames.DOCUMENTED_ANNOTATION
    )
        .mapTo(LinkedHashSet()) { ClassId.topLevel(it) }

    private val repeatableAnnotationId: ClassId = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)
}
