package q8;

import com.google.firebase.perf.v1.NetworkRequestMetric;
import com.google.firebase.perf.v1.f_2;
import com.google.firebase.perf.v1.i_2;
import com.google.protobuf.o0_2;

/**
 * This declares accessors only. Nothing here sets any value.
 */
public interface a_2
    extends o0_2 {

  boolean d();

  boolean e();

  NetworkRequestMetric f();

  boolean i();

  i_2 j();

  f_2 k();
}
