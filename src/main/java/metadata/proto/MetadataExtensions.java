package metadata.proto;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.h_2;
import kotlin.reflect.jvm.internal.impl.protobuf.w_2;

import mb.f_2;
import mb.g_2;
import mb.i_2;
import mb.j_2;
import mb.m_2;
import mb.o_2;
import mb.t_2;
import mb.v_2;
import mb.x_2;

/**
 * Extension descriptors. registerAllExtensions must run on a registry before parsing, or these
 * fields are not recognised.
 */
public final class MetadataExtensions {
  public static void registerAllExtensions(
      kotlin.reflect.jvm.internal.impl.protobuf.f_2 registry) {
    // Every field declared below must also be added here, or it is skipped when parsing.
    registry.a(int32Extension);
    registry.a(classAnnotation);
    registry.a(constructorAnnotation);
    registry.a(functionAnnotation);
    registry.a(propertyAnnotation);
    registry.a(propertyAccessorAnnotation);
    registry.a(valueParameterAnnotation);
    registry.a(typeParameterAnnotation);
    registry.a(typeAnnotation);
    registry.a(enumEntryAnnotation);
  }
  /**
   * Number 151 with INT32 on m_2.
   */
  public static final h_2.f_2<
      m_2, Integer> int32Extension = h_2.m(
          m_2.F(),
        0,
        null,
        null,
        151,
        w_2.b_2.INT32,
        Integer.class);
  /**
   * Each list-valued field uses number 150, each paired with a different first type parameter.
   */
  public static final h_2.f_2<
      g_2, List<f_2>> classAnnotation = h_2.l(
          g_2.c0(),
        f_2.x(),
        null,
        150,
        w_2.b_2.MESSAGE,
        false,
        f_2.class);
  public static final h_2.f_2<
      mb.h_2, List<f_2>> constructorAnnotation = h_2.l(
          mb.h_2.B(),
        f_2.x(),
        null,
        150,
        w_2.b_2.MESSAGE,
        false,
        f_2.class);
  public static final h_2.f_2<
      j_2, List<f_2>> functionAnnotation = h_2.l(
          j_2.K(),
        f_2.x(),
        null,
        150,
        w_2.b_2.MESSAGE,
        false,
        f_2.class);
  public static final h_2.f_2<
      o_2, List<f_2>> propertyAnnotation = h_2.l(
          o_2.K(),
        f_2.x(),
        null,
        150,
        w_2.b_2.MESSAGE,
        false,
        f_2.class);
  /**
   * Shares o_2 with propertyAnnotation, so it keeps 151, distinct from that field's 150.
   */
  public static final h_2.f_2<
      o_2, f_2.b_2.c_2> propertyAccessorAnnotation = h_2.m(
          o_2.K(),
        f_2.b_2.c_2.G(),
        f_2.b_2.c_2.G(),
        null,
        151,
        w_2.b_2.MESSAGE,
        f_2.b_2.c_2.class);
  public static final h_2.f_2<
      i_2, List<f_2>> valueParameterAnnotation = h_2.l(
          i_2.y(),
        f_2.x(),
        null,
        150,
        w_2.b_2.MESSAGE,
        false,
        f_2.class);
  public static final h_2.f_2<
      x_2, List<f_2>> typeParameterAnnotation = h_2.l(
          x_2.D(),
        f_2.x(),
        null,
        150,
        w_2.b_2.MESSAGE,
        false,
        f_2.class);
  public static final h_2.f_2<
      t_2, List<f_2>> typeAnnotation = h_2.l(
          t_2.S(),
        f_2.x(),
        null,
        150,
        w_2.b_2.MESSAGE,
        false,
        f_2.class);
  public static final h_2.f_2<
      v_2, List<f_2>> enumEntryAnnotation = h_2.l(
          v_2.F(),
        f_2.x(),
        null,
        150,
        w_2.b_2.MESSAGE,
        false,
        f_2.class);
}
