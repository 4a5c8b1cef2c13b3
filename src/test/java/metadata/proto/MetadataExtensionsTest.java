package metadata.proto;

import static org.junit.Assert.assertSame;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;

import org.junit.Test;

public class MetadataExtensionsTest {
  @Test
  public void registersExtensionsByContainingTypeAndNumber() {
    ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
    MetadataExtensions.registerAllExtensions(registry);
    assertSame(MetadataExtensions.packageFqName,
        registry.findLiteExtensionByNumber(ProtoBuf.Package.getDefaultInstance(), 151));
    assertSame(MetadataExtensions.propertyAnnotation,
        registry.findLiteExtensionByNumber(ProtoBuf.Property.getDefaultInstance(), 150));
    assertSame(MetadataExtensions.compileTimeValue,
        registry.findLiteExtensionByNumber(ProtoBuf.Property.getDefaultInstance(), 151));
  }
}
