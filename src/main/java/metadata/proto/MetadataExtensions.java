/*
 * Declares protobuf-lite extension fields that attach extra data to Kotlin metadata ProtoBuf
 * messages and registers them in one call. Each extension binds a containing message type to a
 * field number, a wire type and a value type. Eight of them put a repeated Annotation list at
 * number 150 on Class, Constructor, Function, Property, ValueParameter, TypeParameter, Type and
 * EnumEntry, while packageFqName (INT32) and compileTimeValue (a message) use 151 on Package and
 * Property. A parser reads these fields as extensions only when given a registry filled by
 * registerAllExtensions; otherwise protobuf keeps them as unknown fields.
 */
package metadata.proto;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite.GeneratedExtension;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

public final class MetadataExtensions {
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
    // Must run on the registry before metadata is parsed with it; extensions are looked up by
    // containing type plus number, so the repeated 150 on different messages does not clash.
    registry.add(packageFqName);
    registry.add(classAnnotation);
    registry.add(constructorAnnotation);
    registry.add(functionAnnotation);
    registry.add(propertyAnnotation);
    registry.add(compileTimeValue);
    registry.add(valueParameterAnnotation);
    registry.add(typeParameterAnnotation);
    registry.add(typeAnnotation);
    registry.add(enumEntryAnnotation);
  }
  /**
   * Number 151 with INT32 on ProtoBuf.Package.
   */
  public static final GeneratedExtension<
      ProtoBuf.Package, Integer> packageFqName = GeneratedMessageLite.newSingularGeneratedExtension(
          ProtoBuf.Package.getDefaultInstance(),
        0,
        null,
        null,
        151,
        WireFormat.FieldType.INT32,
        Integer.class);
  /**
   * Arguments are the containing message's default instance, the element default instance, no enum
   * map, field number 150, MESSAGE wire type, false for not packed, and the element class.
   */
  public static final GeneratedExtension<
      ProtoBuf.Class, List<ProtoBuf.Annotation>> classAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
          ProtoBuf.Class.getDefaultInstance(),
        ProtoBuf.Annotation.getDefaultInstance(),
        null,
        150,
        WireFormat.FieldType.MESSAGE,
        false,
        ProtoBuf.Annotation.class);
  /**
   * Same repeated Annotation layout at 150, attached to Constructor.
   */
  public static final GeneratedExtension<
      ProtoBuf.Constructor, List<ProtoBuf.Annotation>> constructorAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
          ProtoBuf.Constructor.getDefaultInstance(),
        ProtoBuf.Annotation.getDefaultInstance(),
        null,
        150,
        WireFormat.FieldType.MESSAGE,
        false,
        ProtoBuf.Annotation.class);
  /**
   * Same repeated Annotation layout at 150, attached to Function.
   */
  public static final GeneratedExtension<
      ProtoBuf.Function, List<ProtoBuf.Annotation>> functionAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
          ProtoBuf.Function.getDefaultInstance(),
        ProtoBuf.Annotation.getDefaultInstance(),
        null,
        150,
        WireFormat.FieldType.MESSAGE,
        false,
        ProtoBuf.Annotation.class);
  /**
   * Reading this extension on a Property that lacks it yields an empty list rather than null.
   */
  public static final GeneratedExtension<
      ProtoBuf.Property, List<ProtoBuf.Annotation>> propertyAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
          ProtoBuf.Property.getDefaultInstance(),
        ProtoBuf.Annotation.getDefaultInstance(),
        null,
        150,
        WireFormat.FieldType.MESSAGE,
        false,
        ProtoBuf.Annotation.class);
  /**
   * Shares Property with propertyAnnotation, so it keeps 151, distinct from that field's 150.
   */
  public static final GeneratedExtension<
      ProtoBuf.Property, ProtoBuf.Annotation.Argument.Value> compileTimeValue = GeneratedMessageLite.newSingularGeneratedExtension(
          ProtoBuf.Property.getDefaultInstance(),
        ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
        ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
        null,
        151,
        WireFormat.FieldType.MESSAGE,
        ProtoBuf.Annotation.Argument.Value.class);
  /**
   * Same repeated Annotation layout at 150, attached to ValueParameter.
   */
  public static final GeneratedExtension<
      ProtoBuf.ValueParameter, List<ProtoBuf.Annotation>> valueParameterAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
          ProtoBuf.ValueParameter.getDefaultInstance(),
        ProtoBuf.Annotation.getDefaultInstance(),
        null,
        150,
        WireFormat.FieldType.MESSAGE,
        false,
        ProtoBuf.Annotation.class);
  /**
   * Same repeated Annotation layout at 150, attached to TypeParameter.
   */
  public static final GeneratedExtension<
      ProtoBuf.TypeParameter, List<ProtoBuf.Annotation>> typeParameterAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
          ProtoBuf.TypeParameter.getDefaultInstance(),
        ProtoBuf.Annotation.getDefaultInstance(),
        null,
        150,
        WireFormat.FieldType.MESSAGE,
        false,
        ProtoBuf.Annotation.class);
  /**
   * Same repeated Annotation layout at 150, attached to Type.
   */
  public static final GeneratedExtension<
      ProtoBuf.Type, List<ProtoBuf.Annotation>> typeAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
          ProtoBuf.Type.getDefaultInstance(),
        ProtoBuf.Annotation.getDefaultInstance(),
        null,
        150,
        WireFormat.FieldType.MESSAGE,
        false,
        ProtoBuf.Annotation.class);
  /**
   * Same repeated Annotation layout at 150, attached to EnumEntry; like the others, it takes
   * effect only after registerAllExtensions adds it.
   */
  public static final GeneratedExtension<
      ProtoBuf.EnumEntry, List<ProtoBuf.Annotation>> enumEntryAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
          ProtoBuf.EnumEntry.getDefaultInstance(),
        ProtoBuf.Annotation.getDefaultInstance(),
        null,
        150,
        WireFormat.FieldType.MESSAGE,
        false,
        ProtoBuf.Annotation.class);
}
