/*
 * Declares a protobuf message view with three boolean accessors, a NetworkRequestMetric accessor
 * and two accessors returning other generated types.
 */
package q8;

import com.google.firebase.perf.v1.NetworkRequestMetric;
import com.google.firebase.perf.v1.f_2;
import com.google.firebase.perf.v1.i_2;
import com.google.protobuf.MessageLiteOrBuilder;

public interface a_2
    extends MessageLiteOrBuilder {

  boolean d();

  boolean e();

  NetworkRequestMetric f();

  boolean i();

  i_2 j();

  f_2 k();
}
