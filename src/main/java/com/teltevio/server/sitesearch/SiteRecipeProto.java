/*
 * Defines a recipe record of 24 optional fields as a protocol buffer message. The fields are text,
 * unsigned counters, one byte blob and one boolean. An immutable SiteRecipeData holds the values,
 * and a mutable Builder collects them. The outer static block wires both to the protobuf runtime
 * through a descriptor and a reflection table. Data comes in through Builder setters, or through
 * parseFrom, which streams bytes into Builder.mergeFrom and then calls buildPartial; it goes out
 * through getSerializedSize and writeTo. Presence of each field is tracked in a bit mask with the
 * same layout in message and builder, and text fields are kept as either a String or a ByteString
 * and converted lazily in whichever direction is asked for.
 */
package com.teltevio.server.sitesearch;

/**
 * Holds only static members and nested types. Its static block must have run before any descriptor
 * or reflection access, because it fills the fields that those calls return.
 */
public final class SiteRecipeProto {
  /**
   * Read-side contract shared by the message and its Builder. It declares nothing beyond
   * MessageOrBuilder, so code typed against it gets only the reflective accessors of the base
   * interface.
   */
  public interface SiteRecipeDataOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

  }
  /**
   * Built by Builder.buildPartial, or once as the shared default. Its logical field values do not
   * change after construction; the getters only swap the String or ByteString form of a text
   * field. That stability is what lets the size and initialization results below be memoized.
   */
  public static final class SiteRecipeData extends
      com.google.protobuf.GeneratedMessage
      implements SiteRecipeDataOrBuilder {
    /**
     * Takes unknown fields and parent wiring from the builder through the superclass. The field
     * values and presence bits are assigned by buildPartial right after this call returns.
     */
    private SiteRecipeData(Builder builder) {
      super(builder);
    }
    /**
     * Used only by the static block for the default instance. Reference fields stay null until
     * initFields runs, so this object must not be read before that.
     */
    private SiteRecipeData(boolean noInit) {}
    
    /**
     * Shared empty message behind getDefaultInstance. It has every presence bit clear and every
     * field at its protobuf default, and it is compared by identity in Builder.mergeFrom.
     */
    private static final SiteRecipeData defaultInstance;
    public static SiteRecipeData getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Instance-level route to the same shared default, used by the library when it needs an empty
     * message of this type.
     */
    public SiteRecipeData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Reading this outer static field triggers the outer class's static initialization if it has
      // not happened yet, so the descriptor is filled before it is returned.
      return com.teltevio.server.sitesearch.SiteRecipeProto.internal_static_recipeindexed_SiteRecipeData_descriptor;
    }
    
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // The reflection table built in the outer static block. The base class uses it to map each
      // descriptor field onto the hasX and getX methods of this class.
      return com.teltevio.server.sitesearch.SiteRecipeProto.internal_static_recipeindexed_SiteRecipeData_fieldAccessorTable;
    }
    
    /**
     * Presence mask in which field number n uses bit n-1. For example, field 1 is 0x00000001,
     * field 12 is 0x00000800 and field 24 is 0x00800000, so only the low 24 bits are used. It
     * stays 0 in the default instance.
     */
    private int bitField0;
    // optional string originalRecipeId = 1;
    private java.lang.Object originalRecipeId_;
    /**
     * True only if field 1 was set on the builder or read from input. A field set to the empty
     * string still counts as present and is written, while the getter returns "" whether or not it
     * is present.
     */
    public boolean hasOriginalRecipeId() {
      return ((bitField0 & 0x00000001) == 0x00000001);
    }
    /**
     * Returns field 1 as text and decodes it on first use. After parsing, the field holds the raw
     * ByteString. The decoded String replaces it only when the bytes are valid UTF-8; otherwise
     * each call decodes again, and invalid sequences come out as replacement characters.
     */
    public String getOriginalRecipeId() {
      java.lang.Object ref = originalRecipeId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        // Caching only valid text means that writeTo still emits exactly the received bytes when
        // they were not valid UTF-8.
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          originalRecipeId_ = s;
        }
        return s;
      }
    }
    /**
     * Supplies the wire form to getSerializedSize and writeTo. A String is encoded once and the
     * ByteString is stored back, so the size pass and the write pass share the same bytes. A later
     * call to the String getter decodes it again and swaps the String back in.
     */
    private com.google.protobuf.ByteString getOriginalRecipeIdBytes() {
      java.lang.Object ref = originalRecipeId_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        originalRecipeId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional uint32 siteId = 2;
    private int siteId_;
    /**
     * Field 2, mask 0x00000002. This is the only way to tell an explicit 0 from an unset value,
     * because getSiteId returns 0 in both cases.
     */
    public boolean hasSiteId() {
      return ((bitField0 & 0x00000002) == 0x00000002);
    }
    /**
     * The field is unsigned 32-bit on the wire but held in a Java int, so values from 2^31 upward
     * come back negative. For example, a wire value of 4294967295 reads as -1;
     * Integer.toUnsignedLong recovers the unsigned number.
     */
    public int getSiteId() {
      return siteId_;
    }
    
    // optional string title = 3;
    private java.lang.Object title_;
    /**
     * Field 3, mask 0x00000004. Set by setTitle, by a parsed tag 26, or by merging a message whose
     * title is present.
     */
    public boolean hasTitle() {
      return ((bitField0 & 0x00000004) == 0x00000004);
    }
    /**
     * Uses the same lazy decoding as getOriginalRecipeId: a parsed ByteString becomes a String,
     * which is kept only when the bytes are valid UTF-8.
     */
    public String getTitle() {
      java.lang.Object ref = title_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          title_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes title to UTF-8 and caches the result, so a title of "Soup" is encoded only once even
     * though both serialization passes ask for it.
     */
    private com.google.protobuf.ByteString getTitleBytes() {
      java.lang.Object ref = title_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        title_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string presentation = 4;
    private java.lang.Object presentation_;
    /**
     * Field 4, mask 0x00000008.
     */
    public boolean hasPresentation() {
      return ((bitField0 & 0x00000008) == 0x00000008);
    }
    /**
     * Decodes a parsed value lazily and keeps the String only for valid UTF-8. There is no length
     * limit, so a long text makes the length prefix grow by one varint byte per 7 bits of size.
     */
    public String getPresentation() {
      java.lang.Object ref = presentation_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          presentation_ = s;
        }
        return s;
      }
    }
    /**
     * Used by writeTo and getSerializedSize only. It leaves a ByteString in the field, so a
     * following getPresentation call decodes once more.
     */
    private com.google.protobuf.ByteString getPresentationBytes() {
      java.lang.Object ref = presentation_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        presentation_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string portionName = 5;
    private java.lang.Object portionName_;
    /**
     * Field 5, mask 0x00000010.
     */
    public boolean hasPortionName() {
      return ((bitField0 & 0x00000010) == 0x00000010);
    }
    /**
     * Portion name is stored as free text. Nothing here ties it to any numeric portion count.
     */
    public String getPortionName() {
      java.lang.Object ref = portionName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          portionName_ = s;
        }
        return s;
      }
    }
    /**
     * Caches the UTF-8 bytes for the size and write passes.
     */
    private com.google.protobuf.ByteString getPortionNameBytes() {
      java.lang.Object ref = portionName_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        portionName_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string prepTime = 6;
    private java.lang.Object prepTime_;
    /**
     * Field 6, mask 0x00000020.
     */
    public boolean hasPrepTime() {
      return ((bitField0 & 0x00000020) == 0x00000020);
    }
    /**
     * The value is plain text. Nothing in this class parses it as a duration, so any format the
     * caller chooses passes through unchanged.
     */
    public String getPrepTime() {
      java.lang.Object ref = prepTime_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          prepTime_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes and caches the text form for serialization.
     */
    private com.google.protobuf.ByteString getPrepTimeBytes() {
      java.lang.Object ref = prepTime_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        prepTime_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string cookTime = 7;
    private java.lang.Object cookTime_;
    /**
     * Field 7, mask 0x00000040.
     */
    public boolean hasCookTime() {
      return ((bitField0 & 0x00000040) == 0x00000040);
    }
    /**
     * Returns the cook time as text, with the same String/ByteString caching rule as the other
     * text fields.
     */
    public String getCookTime() {
      java.lang.Object ref = cookTime_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          cookTime_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getCookTimeBytes() {
      java.lang.Object ref = cookTime_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        cookTime_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string marinadeTime = 8;
    private java.lang.Object marinadeTime_;
    /**
     * Field 8, mask 0x00000080.
     */
    public boolean hasMarinadeTime() {
      return ((bitField0 & 0x00000080) == 0x00000080);
    }
    /**
     * An unset marinade time returns "", the same as one explicitly set to ""; use hasMarinadeTime
     * to tell them apart.
     */
    public String getMarinadeTime() {
      java.lang.Object ref = marinadeTime_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          marinadeTime_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getMarinadeTimeBytes() {
      java.lang.Object ref = marinadeTime_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        marinadeTime_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string coolingTime = 9;
    private java.lang.Object coolingTime_;
    /**
     * Field 9, mask 0x00000100.
     */
    public boolean hasCoolingTime() {
      return ((bitField0 & 0x00000100) == 0x00000100);
    }
    /**
     * Decodes lazily; an invalid UTF-8 payload stays as bytes in the field.
     */
    public String getCoolingTime() {
      java.lang.Object ref = coolingTime_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          coolingTime_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getCoolingTimeBytes() {
      java.lang.Object ref = coolingTime_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        coolingTime_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string ingredients = 10;
    private java.lang.Object ingredients_;
    /**
     * Field 10, mask 0x00000200.
     */
    public boolean hasIngredients() {
      return ((bitField0 & 0x00000200) == 0x00000200);
    }
    /**
     * Ingredients are one string, not a repeated field, so any splitting into items happens
     * outside this class.
     */
    public String getIngredients() {
      java.lang.Object ref = ingredients_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          ingredients_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getIngredientsBytes() {
      java.lang.Object ref = ingredients_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        ingredients_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string instructions = 11;
    private java.lang.Object instructions_;
    /**
     * Field 11, mask 0x00000400.
     */
    public boolean hasInstructions() {
      return ((bitField0 & 0x00000400) == 0x00000400);
    }
    /**
     * Instructions are held as a single text value and decoded on first access.
     */
    public String getInstructions() {
      java.lang.Object ref = instructions_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          instructions_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getInstructionsBytes() {
      java.lang.Object ref = instructions_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        instructions_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional uint32 rating = 12;
    private int rating_;
    /**
     * Field 12, mask 0x00000800.
     */
    public boolean hasRating() {
      return ((bitField0 & 0x00000800) == 0x00000800);
    }
    /**
     * No range is enforced on the rating. Any 32-bit value round-trips, and wire values of 2^31 or
     * more come back negative here.
     */
    public int getRating() {
      return rating_;
    }
    
    // optional string nutritionFor = 13;
    private java.lang.Object nutritionFor_;
    /**
     * Field 13, mask 0x00001000.
     */
    public boolean hasNutritionFor() {
      return ((bitField0 & 0x00001000) == 0x00001000);
    }
    /**
     * Nutrition values in this message are all text, so their units and number formats are
     * whatever the setter was given.
     */
    public String getNutritionFor() {
      java.lang.Object ref = nutritionFor_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          nutritionFor_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getNutritionForBytes() {
      java.lang.Object ref = nutritionFor_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        nutritionFor_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string nutritionCalories = 14;
    private java.lang.Object nutritionCalories_;
    /**
     * Field 14, mask 0x00002000.
     */
    public boolean hasNutritionCalories() {
      return ((bitField0 & 0x00002000) == 0x00002000);
    }
    /**
     * Calories are text, not a number. The empty string means unset unless hasNutritionCalories
     * says otherwise.
     */
    public String getNutritionCalories() {
      java.lang.Object ref = nutritionCalories_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          nutritionCalories_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getNutritionCaloriesBytes() {
      java.lang.Object ref = nutritionCalories_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        nutritionCalories_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string nutritionLipides = 15;
    private java.lang.Object nutritionLipides_;
    /**
     * Field 15, mask 0x00004000.
     */
    public boolean hasNutritionLipides() {
      return ((bitField0 & 0x00004000) == 0x00004000);
    }
    public String getNutritionLipides() {
      java.lang.Object ref = nutritionLipides_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          nutritionLipides_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getNutritionLipidesBytes() {
      java.lang.Object ref = nutritionLipides_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        nutritionLipides_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string nutritionGlucides = 16;
    private java.lang.Object nutritionGlucides_;
    /**
     * Field 16, mask 0x00008000. This is the first field whose tag (130) needs two bytes on the
     * wire.
     */
    public boolean hasNutritionGlucides() {
      return ((bitField0 & 0x00008000) == 0x00008000);
    }
    public String getNutritionGlucides() {
      java.lang.Object ref = nutritionGlucides_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          nutritionGlucides_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getNutritionGlucidesBytes() {
      java.lang.Object ref = nutritionGlucides_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        nutritionGlucides_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string nutritionProtein = 17;
    private java.lang.Object nutritionProtein_;
    /**
     * Field 17, mask 0x00010000.
     */
    public boolean hasNutritionProtein() {
      return ((bitField0 & 0x00010000) == 0x00010000);
    }
    public String getNutritionProtein() {
      java.lang.Object ref = nutritionProtein_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          nutritionProtein_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getNutritionProteinBytes() {
      java.lang.Object ref = nutritionProtein_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        nutritionProtein_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string nutritionCholest = 18;
    private java.lang.Object nutritionCholest_;
    /**
     * Field 18, mask 0x00020000.
     */
    public boolean hasNutritionCholest() {
      return ((bitField0 & 0x00020000) == 0x00020000);
    }
    public String getNutritionCholest() {
      java.lang.Object ref = nutritionCholest_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          nutritionCholest_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getNutritionCholestBytes() {
      java.lang.Object ref = nutritionCholest_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        nutritionCholest_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string nutritionFibers = 19;
    private java.lang.Object nutritionFibers_;
    /**
     * Field 19, mask 0x00040000.
     */
    public boolean hasNutritionFibers() {
      return ((bitField0 & 0x00040000) == 0x00040000);
    }
    public String getNutritionFibers() {
      java.lang.Object ref = nutritionFibers_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          nutritionFibers_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getNutritionFibersBytes() {
      java.lang.Object ref = nutritionFibers_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        nutritionFibers_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional string url = 20;
    private java.lang.Object url_;
    /**
     * Field 20, mask 0x00080000.
     */
    public boolean hasUrl() {
      return ((bitField0 & 0x00080000) == 0x00080000);
    }
    /**
     * No URL format check is made anywhere in this class. Any text is accepted and returned as
     * given.
     */
    public String getUrl() {
      java.lang.Object ref = url_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (com.google.protobuf.Internal.isValidUtf8(bs)) {
          url_ = s;
        }
        return s;
      }
    }
    private com.google.protobuf.ByteString getUrlBytes() {
      java.lang.Object ref = url_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8((String) ref);
        url_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    
    // optional bytes image1 = 21;
    private com.google.protobuf.ByteString image1_;
    /**
     * Field 21, mask 0x00100000. This is the only bytes-typed field, so it has no String form and
     * no UTF-8 handling.
     */
    public boolean hasImage1() {
      return ((bitField0 & 0x00100000) == 0x00100000);
    }
    /**
     * Returns the stored ByteString reference itself. It is ByteString.EMPTY when the field is
     * unset, never null.
     */
    public com.google.protobuf.ByteString getImage1() {
      return image1_;
    }
    
    // optional uint32 nbrRatings = 22;
    private int nbrRatings_;
    /**
     * Field 22, mask 0x00200000.
     */
    public boolean hasNbrRatings() {
      return ((bitField0 & 0x00200000) == 0x00200000);
    }
    /**
     * A counter held in an int. As with the other uint32 fields, wire values of 2^31 or more read
     * as negative.
     */
    public int getNbrRatings() {
      return nbrRatings_;
    }
    
    // optional uint32 nbrComments = 23;
    private int nbrComments_;
    /**
     * Field 23, mask 0x00400000.
     */
    public boolean hasNbrComments() {
      return ((bitField0 & 0x00400000) == 0x00400000);
    }
    public int getNbrComments() {
      return nbrComments_;
    }
    
    // optional bool hasPic = 24;
    private boolean hasPic_;
    /**
     * The presence check for field 24, whose own name is hasPic. This method tells whether the
     * flag was sent; getHasPic tells its value, which defaults to false.
     */
    public boolean hasHasPic() {
      return ((bitField0 & 0x00800000) == 0x00800000);
    }
    public boolean getHasPic() {
      return hasPic_;
    }
    
    /**
     * Puts every field at its protobuf default, so no getter on the default instance returns null.
     * It is called only from the static block, because the noInit constructor leaves references
     * null. Presence bits are not touched here.
     */
    private void initFields() {
      originalRecipeId_ = "";
      siteId_ = 0;
      title_ = "";
      presentation_ = "";
      portionName_ = "";
      prepTime_ = "";
      cookTime_ = "";
      marinadeTime_ = "";
      coolingTime_ = "";
      ingredients_ = "";
      instructions_ = "";
      rating_ = 0;
      nutritionFor_ = "";
      nutritionCalories_ = "";
      nutritionLipides_ = "";
      nutritionGlucides_ = "";
      nutritionProtein_ = "";
      nutritionCholest_ = "";
      nutritionFibers_ = "";
      url_ = "";
      image1_ = com.google.protobuf.ByteString.EMPTY;
      nbrRatings_ = 0;
      nbrComments_ = 0;
      hasPic_ = false;
    }
    /**
     * Cache for isInitialized: -1 means not computed yet and 1 means initialized. A byte is enough
     * for these states.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * This message declares no required fields, so the answer is always true. The first call
     * stores 1 and later calls return the cached value.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Emits the present fields in ascending field-number order, then any unknown fields kept from
     * parsing, so a parse and write round trip keeps data this class does not recognize. Unset
     * fields are skipped even if a value sits in them.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Runs the size pass first. Besides filling the memoized size, it converts each present text
      // field to a cached ByteString, so the write calls below reuse those bytes.
      getSerializedSize();
      if (((bitField0 & 0x00000001) == 0x00000001)) {
        // writeBytes emits tag 10 (field 1 shifted left by 3, OR wire type 2), then a varint
        // length, then the UTF-8 bytes.
        output.writeBytes(1, getOriginalRecipeIdBytes());
      }
      if (((bitField0 & 0x00000002) == 0x00000002)) {
        // writeUInt32 emits tag 16 (2 << 3 | 0) and the value as a varint. A negative int here
        // stands for a large unsigned value and takes 5 bytes.
        output.writeUInt32(2, siteId_);
      }
      if (((bitField0 & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getTitleBytes());
      }
      if (((bitField0 & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getPresentationBytes());
      }
      if (((bitField0 & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, getPortionNameBytes());
      }
      if (((bitField0 & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, getPrepTimeBytes());
      }
      if (((bitField0 & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, getCookTimeBytes());
      }
      if (((bitField0 & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, getMarinadeTimeBytes());
      }
      if (((bitField0 & 0x00000100) == 0x00000100)) {
        output.writeBytes(9, getCoolingTimeBytes());
      }
      if (((bitField0 & 0x00000200) == 0x00000200)) {
        output.writeBytes(10, getIngredientsBytes());
      }
      if (((bitField0 & 0x00000400) == 0x00000400)) {
        output.writeBytes(11, getInstructionsBytes());
      }
      if (((bitField0 & 0x00000800) == 0x00000800)) {
        // The rating goes out under tag 96 (12 << 3 | 0). For example, a rating of 4 costs one tag
        // byte and one value byte.
        output.writeUInt32(12, rating_);
      }
      if (((bitField0 & 0x00001000) == 0x00001000)) {
        output.writeBytes(13, getNutritionForBytes());
      }
      if (((bitField0 & 0x00002000) == 0x00002000)) {
        output.writeBytes(14, getNutritionCaloriesBytes());
      }
      if (((bitField0 & 0x00004000) == 0x00004000)) {
        output.writeBytes(15, getNutritionLipidesBytes());
      }
      if (((bitField0 & 0x00008000) == 0x00008000)) {
        // From field 16 onward the tag no longer fits in 7 bits, so, for example, tag 130 takes
        // two bytes on the wire.
        output.writeBytes(16, getNutritionGlucidesBytes());
      }
      if (((bitField0 & 0x00010000) == 0x00010000)) {
        output.writeBytes(17, getNutritionProteinBytes());
      }
      if (((bitField0 & 0x00020000) == 0x00020000)) {
        output.writeBytes(18, getNutritionCholestBytes());
      }
      if (((bitField0 & 0x00040000) == 0x00040000)) {
        output.writeBytes(19, getNutritionFibersBytes());
      }
      if (((bitField0 & 0x00080000) == 0x00080000)) {
        output.writeBytes(20, getUrlBytes());
      }
      if (((bitField0 & 0x00100000) == 0x00100000)) {
        // The image bytes are written exactly as stored, with no encoding step.
        output.writeBytes(21, image1_);
      }
      if (((bitField0 & 0x00200000) == 0x00200000)) {
        output.writeUInt32(22, nbrRatings_);
      }
      if (((bitField0 & 0x00400000) == 0x00400000)) {
        output.writeUInt32(23, nbrComments_);
      }
      if (((bitField0 & 0x00800000) == 0x00800000)) {
        // writeBool emits tag 192 and a single value byte, 0 or 1.
        output.writeBool(24, hasPic_);
      }
      // Unknown fields go last, after all known fields, in the order they were collected.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 marks the size as not computed yet. A cached value stays valid because field values do
     * not change after building.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Adds up tag, length and payload sizes for each present field plus the unknown fields, then
     * caches the total. For example, only title "Soup" set gives 1 tag byte + 1 length byte + 4
     * bytes = 6; adding siteId 300 adds 1 tag byte and 2 varint bytes, for 9 in all.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // This cached path is what makes the getSerializedSize call at the start of writeTo cheap
      // after the first time.
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0 & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, getOriginalRecipeIdBytes());
      }
      if (((bitField0 & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(2, siteId_);
      }
      if (((bitField0 & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getTitleBytes());
      }
      if (((bitField0 & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, getPresentationBytes());
      }
      if (((bitField0 & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(5, getPortionNameBytes());
      }
      if (((bitField0 & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(6, getPrepTimeBytes());
      }
      if (((bitField0 & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(7, getCookTimeBytes());
      }
      if (((bitField0 & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(8, getMarinadeTimeBytes());
      }
      if (((bitField0 & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(9, getCoolingTimeBytes());
      }
      if (((bitField0 & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(10, getIngredientsBytes());
      }
      if (((bitField0 & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(11, getInstructionsBytes());
      }
      if (((bitField0 & 0x00000800) == 0x00000800)) {
        // A uint32 varint costs 1 byte below 128, 2 below 16384, and up to 5 bytes, which is also
        // what a negative int costs.
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(12, rating_);
      }
      if (((bitField0 & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(13, getNutritionForBytes());
      }
      if (((bitField0 & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(14, getNutritionCaloriesBytes());
      }
      if (((bitField0 & 0x00004000) == 0x00004000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(15, getNutritionLipidesBytes());
      }
      if (((bitField0 & 0x00008000) == 0x00008000)) {
        // Fields 16 and up have two-byte tags, so, for example, a 10-byte glucides string costs 2
        // + 1 + 10 = 13 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(16, getNutritionGlucidesBytes());
      }
      if (((bitField0 & 0x00010000) == 0x00010000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(17, getNutritionProteinBytes());
      }
      if (((bitField0 & 0x00020000) == 0x00020000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(18, getNutritionCholestBytes());
      }
      if (((bitField0 & 0x00040000) == 0x00040000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(19, getNutritionFibersBytes());
      }
      if (((bitField0 & 0x00080000) == 0x00080000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(20, getUrlBytes());
      }
      if (((bitField0 & 0x00100000) == 0x00100000)) {
        // Sized from the raw image bytes: two tag bytes, the varint length, then the payload.
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(21, image1_);
      }
      if (((bitField0 & 0x00200000) == 0x00200000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(22, nbrRatings_);
      }
      if (((bitField0 & 0x00400000) == 0x00400000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(23, nbrComments_);
      }
      if (((bitField0 & 0x00800000) == 0x00800000)) {
        // Field 24 as a bool costs 2 tag bytes plus 1 value byte, 3 in all.
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(24, hasPic_);
      }
      // Unknown fields count toward the total, matching what writeTo emits after the known ones.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      // Only forwards to the superclass, so Java serialization of this message uses whatever
      // replacement object the base class provides.
      return super.writeReplace();
    }
    
    /**
     * Parses one complete encoded message. The bytes are merged into a fresh builder and finished
     * with buildParsed, so failures surface as InvalidProtocolBufferException. Empty input gives a
     * new message with no field present.
     */
    public static com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    
    /**
     * Each call returns a new empty builder with every bit clear. Builders are not shared between
     * calls.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a builder filled with the prototype's present fields and unknown fields. Fields the
     * prototype lacks stay unset in the builder.
     */
    public static Builder newBuilder(com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Lets callers change one field of an existing message: the message is untouched, and the
     * returned builder starts from a copy of its present fields.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      // Called by the library when this message sits inside another builder. The parent then
      // receives the change notifications sent through onChanged.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * A mutable accumulator with its own copy of every field and its own presence mask, laid out
     * like the message's. Setters, clear methods and the stream parser update value and bit
     * together. buildPartial snapshots them into a new message, and the builder stays usable
     * afterwards.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeDataOrBuilder {
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        // The same reflection table as the message's, so reflective setters on the builder reach
        // the typed setX methods below.
        return com.teltevio.server.sitesearch.SiteRecipeProto.internal_static_recipeindexed_SiteRecipeData_fieldAccessorTable;
      }
      
      // Construct using com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      /**
       * Attaches the builder to a parent builder, so that its onChanged calls propagate upward.
       */
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      /**
       * Private factory behind SiteRecipeData.newBuilder and clone.
       */
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets every field to its default and drops its presence bit, and clears unknown fields
       * through super.clear(). A build right after this returns a message equal to the default.
       */
      public Builder clear() {
        super.clear();
        originalRecipeId_ = "";
        bitField0 = (bitField0 & ~0x00000001);
        siteId_ = 0;
        bitField0 = (bitField0 & ~0x00000002);
        title_ = "";
        bitField0 = (bitField0 & ~0x00000004);
        presentation_ = "";
        bitField0 = (bitField0 & ~0x00000008);
        portionName_ = "";
        bitField0 = (bitField0 & ~0x00000010);
        prepTime_ = "";
        bitField0 = (bitField0 & ~0x00000020);
        cookTime_ = "";
        bitField0 = (bitField0 & ~0x00000040);
        marinadeTime_ = "";
        bitField0 = (bitField0 & ~0x00000080);
        coolingTime_ = "";
        bitField0 = (bitField0 & ~0x00000100);
        ingredients_ = "";
        bitField0 = (bitField0 & ~0x00000200);
        instructions_ = "";
        bitField0 = (bitField0 & ~0x00000400);
        rating_ = 0;
        bitField0 = (bitField0 & ~0x00000800);
        nutritionFor_ = "";
        bitField0 = (bitField0 & ~0x00001000);
        nutritionCalories_ = "";
        bitField0 = (bitField0 & ~0x00002000);
        nutritionLipides_ = "";
        bitField0 = (bitField0 & ~0x00004000);
        nutritionGlucides_ = "";
        bitField0 = (bitField0 & ~0x00008000);
        nutritionProtein_ = "";
        bitField0 = (bitField0 & ~0x00010000);
        nutritionCholest_ = "";
        bitField0 = (bitField0 & ~0x00020000);
        nutritionFibers_ = "";
        bitField0 = (bitField0 & ~0x00040000);
        url_ = "";
        bitField0 = (bitField0 & ~0x00080000);
        image1_ = com.google.protobuf.ByteString.EMPTY;
        bitField0 = (bitField0 & ~0x00100000);
        nbrRatings_ = 0;
        bitField0 = (bitField0 & ~0x00200000);
        nbrComments_ = 0;
        bitField0 = (bitField0 & ~0x00400000);
        hasPic_ = false;
        bitField0 = (bitField0 & ~0x00800000);
        return this;
      }
      
      public Builder clone() {
        // Copies the builder by snapshotting it with buildPartial and merging the snapshot into a
        // new builder. Only present fields and unknown fields carry over, and absent fields in the
        // clone hold their defaults.
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        // Delegates to the message's descriptor, which forces the outer static initialization if
        // it has not run.
        return com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData.getDescriptor();
      }
      
      public com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData getDefaultInstanceForType() {
        return com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData.getDefaultInstance();
      }
      
      /**
       * The initialization check always passes here, because SiteRecipeData.isInitialized returns
       * true. In practice build therefore gives the same result as buildPartial.
       */
      public com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData build() {
        com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Same as build, but it would report an uninitialized result as
       * InvalidProtocolBufferException, the checked type that parseFrom declares.
       */
      private com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Copies every value, set or not, along with the presence bits. A field whose bit is clear
       * keeps its value in the message but is ignored by has, getSerializedSize and writeTo. Each
       * text field passes on whichever form, String or ByteString, the builder currently holds.
       */
      public com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData buildPartial() {
        com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData result = new com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData(this);
        // Bits are copied one field at a time. Since each field keeps its bit position,
        // to_bitField0_ ends up equal to the low 24 bits of bitField0.
        int from_bitField0_ = bitField0;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.originalRecipeId_ = originalRecipeId_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.siteId_ = siteId_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.title_ = title_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.presentation_ = presentation_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.portionName_ = portionName_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.prepTime_ = prepTime_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.cookTime_ = cookTime_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.marinadeTime_ = marinadeTime_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.coolingTime_ = coolingTime_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.ingredients_ = ingredients_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.instructions_ = instructions_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.rating_ = rating_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.nutritionFor_ = nutritionFor_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.nutritionCalories_ = nutritionCalories_;
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00004000;
        }
        result.nutritionLipides_ = nutritionLipides_;
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.nutritionGlucides_ = nutritionGlucides_;
        if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
          to_bitField0_ |= 0x00010000;
        }
        result.nutritionProtein_ = nutritionProtein_;
        if (((from_bitField0_ & 0x00020000) == 0x00020000)) {
          to_bitField0_ |= 0x00020000;
        }
        result.nutritionCholest_ = nutritionCholest_;
        if (((from_bitField0_ & 0x00040000) == 0x00040000)) {
          to_bitField0_ |= 0x00040000;
        }
        result.nutritionFibers_ = nutritionFibers_;
        if (((from_bitField0_ & 0x00080000) == 0x00080000)) {
          to_bitField0_ |= 0x00080000;
        }
        result.url_ = url_;
        if (((from_bitField0_ & 0x00100000) == 0x00100000)) {
          to_bitField0_ |= 0x00100000;
        }
        result.image1_ = image1_;
        if (((from_bitField0_ & 0x00200000) == 0x00200000)) {
          to_bitField0_ |= 0x00200000;
        }
        result.nbrRatings_ = nbrRatings_;
        if (((from_bitField0_ & 0x00400000) == 0x00400000)) {
          to_bitField0_ |= 0x00400000;
        }
        result.nbrComments_ = nbrComments_;
        if (((from_bitField0_ & 0x00800000) == 0x00800000)) {
          to_bitField0_ |= 0x00800000;
        }
        result.hasPic_ = hasPic_;
        // The mask is assigned only after all the values have been copied.
        result.bitField0 = to_bitField0_;
        // Notifies the base builder that a message has been built from it.
        onBuilt();
        return result;
      }
      
      /**
       * Takes the typed path when given this message type. Any other Message is merged field by
       * field by the base class through descriptors.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData) {
          return mergeFrom((com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Overwrites each field that is present in other and leaves the rest alone. For example,
       * merging {title:A} and then {title:B, rating:4} gives title B and rating 4. Text goes
       * through other's String getters, so stored bytes are decoded on the way.
       */
      public Builder mergeFrom(com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData other) {
        // Identity shortcut: the shared default has no present fields and no unknown fields, so
        // merging it would change nothing.
        if (other == com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData.getDefaultInstance()) return this;
        if (other.hasOriginalRecipeId()) {
          setOriginalRecipeId(other.getOriginalRecipeId());
        }
        if (other.hasSiteId()) {
          setSiteId(other.getSiteId());
        }
        if (other.hasTitle()) {
          setTitle(other.getTitle());
        }
        if (other.hasPresentation()) {
          setPresentation(other.getPresentation());
        }
        if (other.hasPortionName()) {
          setPortionName(other.getPortionName());
        }
        if (other.hasPrepTime()) {
          setPrepTime(other.getPrepTime());
        }
        if (other.hasCookTime()) {
          setCookTime(other.getCookTime());
        }
        if (other.hasMarinadeTime()) {
          setMarinadeTime(other.getMarinadeTime());
        }
        if (other.hasCoolingTime()) {
          setCoolingTime(other.getCoolingTime());
        }
        if (other.hasIngredients()) {
          setIngredients(other.getIngredients());
        }
        if (other.hasInstructions()) {
          setInstructions(other.getInstructions());
        }
        if (other.hasRating()) {
          setRating(other.getRating());
        }
        if (other.hasNutritionFor()) {
          setNutritionFor(other.getNutritionFor());
        }
        if (other.hasNutritionCalories()) {
          setNutritionCalories(other.getNutritionCalories());
        }
        if (other.hasNutritionLipides()) {
          setNutritionLipides(other.getNutritionLipides());
        }
        if (other.hasNutritionGlucides()) {
          setNutritionGlucides(other.getNutritionGlucides());
        }
        if (other.hasNutritionProtein()) {
          setNutritionProtein(other.getNutritionProtein());
        }
        if (other.hasNutritionCholest()) {
          setNutritionCholest(other.getNutritionCholest());
        }
        if (other.hasNutritionFibers()) {
          setNutritionFibers(other.getNutritionFibers());
        }
        if (other.hasUrl()) {
          setUrl(other.getUrl());
        }
        if (other.hasImage1()) {
          setImage1(other.getImage1());
        }
        if (other.hasNbrRatings()) {
          setNbrRatings(other.getNbrRatings());
        }
        if (other.hasNbrComments()) {
          setNbrComments(other.getNbrComments());
        }
        if (other.hasHasPic()) {
          setHasPic(other.getHasPic());
        }
        // Unknown fields from other are merged into the builder's own set rather than replacing
        // it.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public final boolean isInitialized() {
        // Always true: no field is required, so a builder in any state can be built.
        return true;
      }
      
      /**
       * Reads tags until end of input or an end-group tag, storing each known field and setting
       * its bit. A field seen twice keeps the last value. Text arrives as a ByteString and is
       * decoded only when a getter asks. Everything else goes to unknown fields, which are saved
       * on exit so a later write reproduces them.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Starts from the unknown fields the builder already holds, so that repeated merges add to
        // them.
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at end of input, which ends a normal parse.
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            // A known field number with an unexpected wire type also lands here; for example,
            // field 1 sent as a varint (tag 8) matches no case below and is kept as an unknown
            // field.
            default: {
              // parseUnknownField stores the field and returns true, or returns false on an
              // end-group tag, which ends this message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            // Tag 10 = field 1 << 3 | 2, a length-delimited value. The bytes are kept raw until
            // getOriginalRecipeId decodes them.
            case 10: {
              bitField0 |= 0x00000001;
              originalRecipeId_ = input.readBytes();
              break;
            }
            // Tag 16 = field 2 << 3 | 0, a varint read into an int.
            case 16: {
              bitField0 |= 0x00000002;
              siteId_ = input.readUInt32();
              break;
            }
            case 26: {
              bitField0 |= 0x00000004;
              title_ = input.readBytes();
              break;
            }
            case 34: {
              bitField0 |= 0x00000008;
              presentation_ = input.readBytes();
              break;
            }
            case 42: {
              bitField0 |= 0x00000010;
              portionName_ = input.readBytes();
              break;
            }
            case 50: {
              bitField0 |= 0x00000020;
              prepTime_ = input.readBytes();
              break;
            }
            case 58: {
              bitField0 |= 0x00000040;
              cookTime_ = input.readBytes();
              break;
            }
            case 66: {
              bitField0 |= 0x00000080;
              marinadeTime_ = input.readBytes();
              break;
            }
            case 74: {
              bitField0 |= 0x00000100;
              coolingTime_ = input.readBytes();
              break;
            }
            case 82: {
              bitField0 |= 0x00000200;
              ingredients_ = input.readBytes();
              break;
            }
            case 90: {
              bitField0 |= 0x00000400;
              instructions_ = input.readBytes();
              break;
            }
            // Tag 96 = 12 << 3 | 0, the rating as a varint.
            case 96: {
              bitField0 |= 0x00000800;
              rating_ = input.readUInt32();
              break;
            }
            case 106: {
              bitField0 |= 0x00001000;
              nutritionFor_ = input.readBytes();
              break;
            }
            case 114: {
              bitField0 |= 0x00002000;
              nutritionCalories_ = input.readBytes();
              break;
            }
            case 122: {
              bitField0 |= 0x00004000;
              nutritionLipides_ = input.readBytes();
              break;
            }
            // Tag 130 = 16 << 3 | 2. On the wire this tag is a two-byte varint, but readTag
            // returns the plain number.
            case 130: {
              bitField0 |= 0x00008000;
              nutritionGlucides_ = input.readBytes();
              break;
            }
            case 138: {
              bitField0 |= 0x00010000;
              nutritionProtein_ = input.readBytes();
              break;
            }
            case 146: {
              bitField0 |= 0x00020000;
              nutritionCholest_ = input.readBytes();
              break;
            }
            case 154: {
              bitField0 |= 0x00040000;
              nutritionFibers_ = input.readBytes();
              break;
            }
            case 162: {
              bitField0 |= 0x00080000;
              url_ = input.readBytes();
              break;
            }
            // Tag 170 = 21 << 3 | 2. The image bytes are stored as received.
            case 170: {
              bitField0 |= 0x00100000;
              image1_ = input.readBytes();
              break;
            }
            case 176: {
              bitField0 |= 0x00200000;
              nbrRatings_ = input.readUInt32();
              break;
            }
            case 184: {
              bitField0 |= 0x00400000;
              nbrComments_ = input.readUInt32();
              break;
            }
            // Tag 192 = 24 << 3 | 0. readBool treats any nonzero varint as true.
            case 192: {
              bitField0 |= 0x00800000;
              hasPic_ = input.readBool();
              break;
            }
          }
        }
      }
      
      /**
       * The builder's presence mask, with the same bit positions as SiteRecipeData.bitField0. It
       * starts at 0, so a fresh builder has nothing present.
       */
      private int bitField0;
      
      /**
       * Holds a String from the setter or a ByteString from the parser. Starting at "" means the
       * getter never returns null.
       */
      private java.lang.Object originalRecipeId_ = "";
      public boolean hasOriginalRecipeId() {
        return ((bitField0 & 0x00000001) == 0x00000001);
      }
      /**
       * Always replaces a parsed ByteString with its decoded String, without the UTF-8 check that
       * the message getter makes, so a later buildPartial passes the decoded text on.
       */
      public String getOriginalRecipeId() {
        java.lang.Object ref = originalRecipeId_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          originalRecipeId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Drops the presence bit and restores "" from the default instance. onChanged lets an
       * attached parent know about the change.
       */
      public Builder clearOriginalRecipeId() {
        bitField0 = (bitField0 & ~0x00000001);
        originalRecipeId_ = getDefaultInstance().getOriginalRecipeId();
        onChanged();
        return this;
      }
      /**
       * Rejects null with NullPointerException before touching any state, so a failed call leaves
       * value and bit unchanged. Setting "" still marks the field present, and it will be written.
       */
      public Builder setOriginalRecipeId(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000001;
        originalRecipeId_ = value;
        onChanged();
        return this;
      }
      
      
      private int siteId_ ;
      /**
       * Mirrors the message's check against bit 0x00000002 of the builder's own mask.
       */
      public boolean hasSiteId() {
        return ((bitField0 & 0x00000002) == 0x00000002);
      }
      public int getSiteId() {
        return siteId_;
      }
      public Builder clearSiteId() {
        bitField0 = (bitField0 & ~0x00000002);
        // The default instance supplies 0 here, so after this call getSiteId and an unset field
        // look the same.
        siteId_ = getDefaultInstance().getSiteId();
        onChanged();
        return this;
      }
      /**
       * Any int is accepted. Negative values go on the wire as large unsigned numbers in 5 varint
       * bytes.
       */
      public Builder setSiteId(int value) {
        bitField0 |= 0x00000002;
        siteId_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object title_ = "";
      public boolean hasTitle() {
        return ((bitField0 & 0x00000004) == 0x00000004);
      }
      /**
       * Decodes a parsed title once and keeps the String from then on.
       */
      public String getTitle() {
        java.lang.Object ref = title_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          title_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * After this, the title is neither written nor merged, even though getTitle returns "".
       */
      public Builder clearTitle() {
        bitField0 = (bitField0 & ~0x00000004);
        title_ = getDefaultInstance().getTitle();
        onChanged();
        return this;
      }
      /**
       * Null is rejected before any change; any other string, including "", marks field 3 present.
       */
      public Builder setTitle(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000004;
        title_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object presentation_ = "";
      public boolean hasPresentation() {
        return ((bitField0 & 0x00000008) == 0x00000008);
      }
      /**
       * Same decode-and-cache step as the other builder text getters.
       */
      public String getPresentation() {
        java.lang.Object ref = presentation_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          presentation_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearPresentation() {
        bitField0 = (bitField0 & ~0x00000008);
        presentation_ = getDefaultInstance().getPresentation();
        onChanged();
        return this;
      }
      /**
       * Stores the reference and sets bit 0x00000008. The encoding to bytes happens later, in the
       * built message.
       */
      public Builder setPresentation(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000008;
        presentation_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object portionName_ = "";
      public boolean hasPortionName() {
        return ((bitField0 & 0x00000010) == 0x00000010);
      }
      public String getPortionName() {
        java.lang.Object ref = portionName_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          portionName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearPortionName() {
        bitField0 = (bitField0 & ~0x00000010);
        portionName_ = getDefaultInstance().getPortionName();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00000010. Calling it twice keeps the last value.
       */
      public Builder setPortionName(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000010;
        portionName_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object prepTime_ = "";
      public boolean hasPrepTime() {
        return ((bitField0 & 0x00000020) == 0x00000020);
      }
      public String getPrepTime() {
        java.lang.Object ref = prepTime_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          prepTime_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearPrepTime() {
        bitField0 = (bitField0 & ~0x00000020);
        prepTime_ = getDefaultInstance().getPrepTime();
        onChanged();
        return this;
      }
      /**
       * Accepts any text, with no format check for a time value.
       */
      public Builder setPrepTime(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000020;
        prepTime_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object cookTime_ = "";
      public boolean hasCookTime() {
        return ((bitField0 & 0x00000040) == 0x00000040);
      }
      public String getCookTime() {
        java.lang.Object ref = cookTime_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          cookTime_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearCookTime() {
        bitField0 = (bitField0 & ~0x00000040);
        cookTime_ = getDefaultInstance().getCookTime();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00000040 and notifies an attached parent.
       */
      public Builder setCookTime(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000040;
        cookTime_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object marinadeTime_ = "";
      public boolean hasMarinadeTime() {
        return ((bitField0 & 0x00000080) == 0x00000080);
      }
      public String getMarinadeTime() {
        java.lang.Object ref = marinadeTime_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          marinadeTime_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearMarinadeTime() {
        bitField0 = (bitField0 & ~0x00000080);
        marinadeTime_ = getDefaultInstance().getMarinadeTime();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00000080. Null throws without changing the current value.
       */
      public Builder setMarinadeTime(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000080;
        marinadeTime_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object coolingTime_ = "";
      public boolean hasCoolingTime() {
        return ((bitField0 & 0x00000100) == 0x00000100);
      }
      public String getCoolingTime() {
        java.lang.Object ref = coolingTime_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          coolingTime_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearCoolingTime() {
        bitField0 = (bitField0 & ~0x00000100);
        coolingTime_ = getDefaultInstance().getCoolingTime();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00000100.
       */
      public Builder setCoolingTime(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000100;
        coolingTime_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object ingredients_ = "";
      public boolean hasIngredients() {
        return ((bitField0 & 0x00000200) == 0x00000200);
      }
      public String getIngredients() {
        java.lang.Object ref = ingredients_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          ingredients_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearIngredients() {
        bitField0 = (bitField0 & ~0x00000200);
        ingredients_ = getDefaultInstance().getIngredients();
        onChanged();
        return this;
      }
      /**
       * The whole ingredient text goes in one call. There is no add method, because the field is a
       * single string.
       */
      public Builder setIngredients(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000200;
        ingredients_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object instructions_ = "";
      public boolean hasInstructions() {
        return ((bitField0 & 0x00000400) == 0x00000400);
      }
      public String getInstructions() {
        java.lang.Object ref = instructions_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          instructions_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearInstructions() {
        bitField0 = (bitField0 & ~0x00000400);
        instructions_ = getDefaultInstance().getInstructions();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00000400.
       */
      public Builder setInstructions(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000400;
        instructions_ = value;
        onChanged();
        return this;
      }
      
      /**
       * Starts at Java's default 0 with the bit clear, which matches the protobuf default for
       * uint32.
       */
      private int rating_ ;
      public boolean hasRating() {
        return ((bitField0 & 0x00000800) == 0x00000800);
      }
      public int getRating() {
        return rating_;
      }
      public Builder clearRating() {
        bitField0 = (bitField0 & ~0x00000800);
        rating_ = getDefaultInstance().getRating();
        onChanged();
        return this;
      }
      /**
       * No range check: any int is stored, and negatives are written as 5-byte unsigned varints.
       */
      public Builder setRating(int value) {
        bitField0 |= 0x00000800;
        rating_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object nutritionFor_ = "";
      public boolean hasNutritionFor() {
        return ((bitField0 & 0x00001000) == 0x00001000);
      }
      public String getNutritionFor() {
        java.lang.Object ref = nutritionFor_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          nutritionFor_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearNutritionFor() {
        bitField0 = (bitField0 & ~0x00001000);
        nutritionFor_ = getDefaultInstance().getNutritionFor();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00001000.
       */
      public Builder setNutritionFor(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00001000;
        nutritionFor_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object nutritionCalories_ = "";
      public boolean hasNutritionCalories() {
        return ((bitField0 & 0x00002000) == 0x00002000);
      }
      public String getNutritionCalories() {
        java.lang.Object ref = nutritionCalories_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          nutritionCalories_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearNutritionCalories() {
        bitField0 = (bitField0 & ~0x00002000);
        nutritionCalories_ = getDefaultInstance().getNutritionCalories();
        onChanged();
        return this;
      }
      /**
       * Takes the calorie value as text. Conversion to a number is left to the caller.
       */
      public Builder setNutritionCalories(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00002000;
        nutritionCalories_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object nutritionLipides_ = "";
      public boolean hasNutritionLipides() {
        return ((bitField0 & 0x00004000) == 0x00004000);
      }
      public String getNutritionLipides() {
        java.lang.Object ref = nutritionLipides_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          nutritionLipides_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearNutritionLipides() {
        bitField0 = (bitField0 & ~0x00004000);
        nutritionLipides_ = getDefaultInstance().getNutritionLipides();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00004000.
       */
      public Builder setNutritionLipides(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00004000;
        nutritionLipides_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object nutritionGlucides_ = "";
      public boolean hasNutritionGlucides() {
        return ((bitField0 & 0x00008000) == 0x00008000);
      }
      public String getNutritionGlucides() {
        java.lang.Object ref = nutritionGlucides_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          nutritionGlucides_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearNutritionGlucides() {
        bitField0 = (bitField0 & ~0x00008000);
        nutritionGlucides_ = getDefaultInstance().getNutritionGlucides();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00008000.
       */
      public Builder setNutritionGlucides(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00008000;
        nutritionGlucides_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object nutritionProtein_ = "";
      public boolean hasNutritionProtein() {
        return ((bitField0 & 0x00010000) == 0x00010000);
      }
      public String getNutritionProtein() {
        java.lang.Object ref = nutritionProtein_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          nutritionProtein_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearNutritionProtein() {
        bitField0 = (bitField0 & ~0x00010000);
        nutritionProtein_ = getDefaultInstance().getNutritionProtein();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00010000.
       */
      public Builder setNutritionProtein(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00010000;
        nutritionProtein_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object nutritionCholest_ = "";
      public boolean hasNutritionCholest() {
        return ((bitField0 & 0x00020000) == 0x00020000);
      }
      public String getNutritionCholest() {
        java.lang.Object ref = nutritionCholest_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          nutritionCholest_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearNutritionCholest() {
        bitField0 = (bitField0 & ~0x00020000);
        nutritionCholest_ = getDefaultInstance().getNutritionCholest();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00020000.
       */
      public Builder setNutritionCholest(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00020000;
        nutritionCholest_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object nutritionFibers_ = "";
      public boolean hasNutritionFibers() {
        return ((bitField0 & 0x00040000) == 0x00040000);
      }
      public String getNutritionFibers() {
        java.lang.Object ref = nutritionFibers_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          nutritionFibers_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearNutritionFibers() {
        bitField0 = (bitField0 & ~0x00040000);
        nutritionFibers_ = getDefaultInstance().getNutritionFibers();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00040000.
       */
      public Builder setNutritionFibers(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00040000;
        nutritionFibers_ = value;
        onChanged();
        return this;
      }
      
      private java.lang.Object url_ = "";
      public boolean hasUrl() {
        return ((bitField0 & 0x00080000) == 0x00080000);
      }
      public String getUrl() {
        java.lang.Object ref = url_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
          url_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder clearUrl() {
        bitField0 = (bitField0 & ~0x00080000);
        url_ = getDefaultInstance().getUrl();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00080000. No URL validation is made.
       */
      public Builder setUrl(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00080000;
        url_ = value;
        onChanged();
        return this;
      }
      
      /**
       * Starts as ByteString.EMPTY, so getImage1 never returns null, even when the field is unset.
       */
      private com.google.protobuf.ByteString image1_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasImage1() {
        return ((bitField0 & 0x00100000) == 0x00100000);
      }
      public com.google.protobuf.ByteString getImage1() {
        return image1_;
      }
      public Builder clearImage1() {
        bitField0 = (bitField0 & ~0x00100000);
        image1_ = getDefaultInstance().getImage1();
        onChanged();
        return this;
      }
      /**
       * Stores the given ByteString reference and sets bit 0x00100000. An empty ByteString still
       * counts as present and is written with length 0.
       */
      public Builder setImage1(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00100000;
        image1_ = value;
        onChanged();
        return this;
      }
      
      private int nbrRatings_ ;
      public boolean hasNbrRatings() {
        return ((bitField0 & 0x00200000) == 0x00200000);
      }
      public int getNbrRatings() {
        return nbrRatings_;
      }
      public Builder clearNbrRatings() {
        bitField0 = (bitField0 & ~0x00200000);
        nbrRatings_ = getDefaultInstance().getNbrRatings();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00200000. A negative int stands for an unsigned value of 2^31 or more.
       */
      public Builder setNbrRatings(int value) {
        bitField0 |= 0x00200000;
        nbrRatings_ = value;
        onChanged();
        return this;
      }
      
      private int nbrComments_ ;
      public boolean hasNbrComments() {
        return ((bitField0 & 0x00400000) == 0x00400000);
      }
      public int getNbrComments() {
        return nbrComments_;
      }
      public Builder clearNbrComments() {
        bitField0 = (bitField0 & ~0x00400000);
        nbrComments_ = getDefaultInstance().getNbrComments();
        onChanged();
        return this;
      }
      /**
       * Sets bit 0x00400000.
       */
      public Builder setNbrComments(int value) {
        bitField0 |= 0x00400000;
        nbrComments_ = value;
        onChanged();
        return this;
      }
      
      /**
       * Holds the flag for field 24. Its presence is tested by hasHasPic, not by the field's own
       * value.
       */
      private boolean hasPic_ ;
      public boolean hasHasPic() {
        return ((bitField0 & 0x00800000) == 0x00800000);
      }
      public boolean getHasPic() {
        return hasPic_;
      }
      public Builder clearHasPic() {
        bitField0 = (bitField0 & ~0x00800000);
        hasPic_ = getDefaultInstance().getHasPic();
        onChanged();
        return this;
      }
      /**
       * Setting false still marks the field present, so it is written as tag 192 with a 0 byte.
       */
      public Builder setHasPic(boolean value) {
        bitField0 |= 0x00800000;
        hasPic_ = value;
        onChanged();
        return this;
      }
    }
    
    static {
      // The default instance skips the builder path. initFields must follow, so that no getter on
      // it returns null.
      defaultInstance = new SiteRecipeData(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Filled by the assigner callback in the static block below, and null until that block has run.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_recipeindexed_SiteRecipeData_descriptor;
  /**
   * Built by the same callback from the descriptor and the accessor name list. Both SiteRecipeData
   * and its Builder return it.
   */
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_recipeindexed_SiteRecipeData_fieldAccessorTable;
  
  /**
   * File-level descriptor for reflection and for the library, available once static initialization
   * is complete.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized description of the file, split into string pieces that the library joins
    // before parsing. It has to agree with the field numbers and types used by the code above.
    java.lang.String[] descriptorData = {
      "\n3src/com/teltevio/server/" +
      "sitesearch/SiteRecipe.proto\022\rrecipeindexe" +
      "d\"\207\004\n\016SiteRecipeData\022\030\n\020originalRecipeId" +
      "\030\001 \001(\t\022\016\n\006siteId\030\002 \001(\r\022\r\n\005title\030\003 \001(\t\022\024\n" +
      "\014presentation\030\004 \001(\t\022\023\n\013portionName\030\005 \001(\t" +
      "\022\020\n\010prepTime\030\006 \001(\t\022\020\n\010cookTime\030\007 \001(\t\022\024\n\f" +
      "marinadeTime\030\010 \001(\t\022\023\n\013coolingTime\030\t \001(\t\022" +
      "\023\n\013ingredients\030\n \001(\t\022\024\n\finstructions\030\013 " +
      "\001(\t\022\016\n\006rating\030\014 \001(\r\022\024\n\014nutritionFor\030\r \001(" +
      "\t\022\031\n\021nutritionCalories\030\016 \001(\t\022\030\n\020nutrit",
      "ionLipides\030\017 \001(\t\022\031\n\021nutritionGlucides\030\020" +
      " \001(\t\022\030\n\020nutritionProtein\030\021 \001(\t\022\030\n\020nutri" +
      "tionCholest\030\022 \001(\t\022\027\n\017nutritionFibers\030\023 \001" +
      "(\t\022\013\n\003url\030\024 \001(\t\022\016\n\006image1\030\025 \001(\014\022\022\n\nnbrRa" +
      "tings\030\026 \001(\r\022\023\n\013nbrComments\030\027 \001(\r\022\016\n\006has" +
      "Pic\030\030 \001(\bB>\n.com.collectionneurderecette" +
      "s.server.sitesearchB\014SiteRecipePB"
    };
    // A callback run by the library once the file descriptor is built. It stores the root, takes
    // message type index 0 as this message's descriptor, and builds the reflection table.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_recipeindexed_SiteRecipeData_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The name list gives, in descriptor field order, the suffix that the reflection table
          // uses to find the hasX, getX and setX methods. Its 24 entries must stay aligned with
          // fields 1 to 24.
          internal_static_recipeindexed_SiteRecipeData_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_recipeindexed_SiteRecipeData_descriptor,
              new java.lang.String[] { "OriginalRecipeId", "SiteId", "Title", "Presentation", "PortionName", "PrepTime", "CookTime", "MarinadeTime", "CoolingTime", "Ingredients", "Instructions", "Rating", "NutritionFor", "NutritionCalories", "NutritionLipides", "NutritionGlucides", "NutritionProtein", "NutritionCholest", "NutritionFibers", "Url", "Image1", "NbrRatings", "NbrComments", "HasPic", },
              com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData.class,
              com.teltevio.server.sitesearch.SiteRecipeProto.SiteRecipeData.Builder.class);
          // Returning null supplies no extension registry for this file.
          return null;
        }
      };
    // Builds the descriptor from the serialized data with an empty dependency list, then calls the
    // assigner. Once this returns, every descriptor-backed call in this file can be used.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
