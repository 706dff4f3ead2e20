package app.annotations

import kotlin.reflect.jvm.internal.impl.descriptors.s0_2
import kotlin.reflect.jvm.internal.impl.load.java.r_2
import kotlin.reflect.jvm.internal.impl.load.java.s_2
import kotlin.reflect.jvm.internal.impl.load.kotlin.n_2
import kotlin.reflect.jvm.internal.impl.name.b_2

object AnnotationUtils {

    /**
     * Returns true if any annotation the visitor reaches has a class id equal to r_2.a.a(). The
     * visitor only records the match and returns null for every annotation.
     */
    fun hasTargetAnnotation(klass: n_2): Boolean {
        var hasTarget = false
        klass.g(object : n_2.c_2 {

            override fun a() {}

            override fun c(classId: b_2, source: s0_2): n_2.a_2? {
                if (classId == r_2.a.a())
                    hasTarget = true
                return null
            }
        }, null)
        return hasTarget
    }

    fun getAnnotationClassIds(): Set<b_2> = annotationClassIds

    fun getRepeatableAnnotationId(): b_2 = repeatableAnnotationId

    /**
     * LinkedHashSet keeps the listed order and drops any duplicate ids.
     */
    private val annotationClassIds: Set<b_2> = listOf(
        s_2.a, s_2.k,
        s_2.l, s_2.d,
        s_2.f, s_2.i
    )
        .mapTo(LinkedHashSet()) { b_2.m(it) }

    private val repeatableAnnotationId: b_2 = b_2.m(s_2.j)
}
