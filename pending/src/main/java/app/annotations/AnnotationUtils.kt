package app.annotations

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.load.java.JvmAbi
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.name.ClassId

object AnnotationUtils {

    /**
     * Returns true if any annotation the visitor reaches has a class id equal to JvmAbi.a.a(). The
     * visitor only records the match and returns null for every annotation.
     */
    fun hasTargetAnnotation(klass: KotlinJvmBinaryClass): Boolean {
        var hasTarget = false
        klass.g(object : KotlinJvmBinaryClass.AnnotationVisitor {

            override fun a() {}

            override fun c(classId: ClassId, source: SourceElement): KotlinJvmBinaryClass.AnnotationArgumentVisitor? {
                if (classId == JvmAbi.a.a())
                    hasTarget = true
                return null
            }
        }, null)
        return hasTarget
    }

    fun getAnnotationClassIds(): Set<ClassId> = annotationClassIds

    fun getRepeatableAnnotationId(): ClassId = repeatableAnnotationId

    /**
     * LinkedHashSet keeps the listed order and drops any duplicate ids.
     */
    private val annotationClassIds: Set<ClassId> = listOf(
        JvmAnnotationNames.a, JvmAnnotationNames.k,
        JvmAnnotationNames.l, JvmAnnotationNames.d,
        JvmAnnotationNames.f, JvmAnnotationNames.i
    )
        .mapTo(LinkedHashSet()) { ClassId.m(it) }

    private val repeatableAnnotationId: ClassId = ClassId.m(JvmAnnotationNames.j)
}
