/*
 * Represents a host identity as a set of typed, weighted byte values plus a match ratio and a
 * source, and converts it to and from a Base64 string. The string constructor decodes that string
 * through parse, which builds Element objects and indexes them by type. Setters replace state and
 * clear the cached string, so getValue rebuilds it on its next call. equals sums the weights of
 * matching and differing elements, checks the match percentage against the ratio, and findDiffs
 * lists the elements behind any difference.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class TolerantHostId extends HostId {
  /**
   * One identity component: a type that must be unique within a host id, a weight, and a value of
   * at most 255 bytes, each checked so it fits the one-byte fields written by getValue.
   */
  public static class Element {
    private int weight;
    
    private int type;
    
    private byte[] value;
    
    public Element(int type, int weight, byte[] value) throws FlxException {
      if (weight < 0 || weight > 255)
        throw new FlxException("flxErr.tolerantBadWeight", Integer.valueOf(weight)); 
      this.weight = weight;
      if (type < 0 || type > 255)
        throw new FlxException("flxErr.tolerantBadType", Integer.valueOf(type)); 
      this.type = type;
      // A null value is stored as an empty array, so getValue and equals never meet a null value.
      this.value = (value == null) ? new byte[0] : value;
      if (this.value.length > 255)
        throw new FlxException("flxErr.tolerantBadValue", Integer.valueOf(this.value.length)); 
    }
    
    public int getType() {
      return this.type;
    }
    
    public int getWeight() {
      return this.weight;
    }
    
    public byte[] getValue() {
      return this.value;
    }
    
    /**
     * Outcome of comparing one element with the element of the same type in another id, as used by
     * equals and findDiffs.
     */
    enum MatchResult {
      MATCH, MISMATCH, REJECT;
    }
  }
  
  public TolerantHostId(String value) throws FlxException {
    super(SharedConstants.HostIdType.TOLERANT, value);
    // Fills elements, ratio and source from the string returned by getValue; any format error
    // surfaces from this constructor as FlxException.
    parse();
  }
  
  /**
   * Starts with no elements, ratio 100 and source BACK_OFFICE, from the field initialisers.
   */
  public TolerantHostId() {
    super(SharedConstants.HostIdType.TOLERANT, (String)null);
  }
  
  public int getElementCount() {
    return this.elements.length;
  }
  
  /**
   * Returns the internal array itself; changing its entries does not update the type map or clear
   * the cached string.
   */
  public Element[] getElements() {
    return this.elements;
  }
  
  /**
   * Returns null when no element has this type.
   */
  public Element getElement(int type) {
    return this.elementsByType.get(Integer.valueOf(type));
  }
  
  public void setElements(Element[] elements) throws FlxException {
    if (elements == null)
      elements = new Element[0]; 
    indexElements(elements);
    // Cleared so the next getValue call re-encodes the new elements.
    this.cachedValue = null;
  }
  
  public int getRatio() {
    return this.ratio;
  }
  
  public void setRatio(int ratio) throws FlxException {
    if (ratio < 0 || ratio > 100)
      throw new FlxException("flxErr.tolerantBadRatio", Integer.valueOf(ratio)); 
    this.ratio = ratio;
    this.cachedValue = null;
  }
  
  // Layout: version, source, ratio, count, then count (type, weight) pairs, then length-prefixed values.
  @Override
  public String getValue() {
    if (this.cachedValue == null) {
      int count = this.elements.length;
      int valueCount = 0;
      for (Element elem : this.elements)
        valueCount += (elem.getValue()).length; 
      int offset = 0;
      // The header takes 4 bytes, and each element adds a type byte, a weight byte, a length byte
      // and its value bytes; two elements with 3 and 0 value bytes give 4 + 6 + 3 = 13 bytes.
      byte[] buffer = new byte[4 + 3 * count + valueCount];
      buffer[offset++] = 1;
      // Source is stored by ordinal, which matches the 0, 1 and 2 cases that parse maps back.
      buffer[offset++] = (byte)this.source.ordinal();
      buffer[offset++] = (byte)this.ratio;
      buffer[offset++] = (byte)count;
      // Values start right after the type/weight pairs; with two elements, the pairs fill bytes 4
      // to 7 and the first length byte goes at 8.
      int valueOffset = offset + (count << 1);
      for (Element elem : this.elements) {
        buffer[offset++] = (byte)elem.getType();
        buffer[offset++] = (byte)elem.getWeight();
        byte[] value = elem.getValue();
        int length = value.length;
        buffer[valueOffset++] = (byte)length;
        System.arraycopy(value, 0, buffer, valueOffset, length);
        valueOffset += length;
      } 
      this.cachedValue = new String(Base64.encodeBase64(buffer));
    } 
    return this.cachedValue;
  }
  
  @Override
  public boolean needsUUID() {
    // True whenever equals can accept a partial match, which is any ratio below 100.
    return (getRatio() < 100);
  }
  
  // Equal when the weight share of matching elements reaches the ratio; a missing or differently typed/weighted element rejects.
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TolerantHostId))
      return super.equals(o); 
    TolerantHostId other = (TolerantHostId)o;
    // Counts must match and every type here must exist in the other, so ids that get past the loop
    // share the same set of types.
    if (getRatio() != other.getRatio() || getElementCount() != other.getElementCount())
      return false; 
    int matchWeight = 0, mismatchWeight = 0;
    for (Element match : this.elements) {
      Element.MatchResult result;
      int weight = match.getWeight();
      Element candidate = other.getElement(match.getType());
      // The type test always holds because the candidate was looked up by type, so only a missing
      // type or a weight difference leads to REJECT.
      if (candidate != null && 
        match.type == candidate.type && 
        match.weight == candidate.weight) {
        result = Arrays.equals(match.value, candidate.value) ? Element.MatchResult.MATCH : Element.MatchResult.MISMATCH;
      } else {
        result = Element.MatchResult.REJECT;
      } 
      switch (result) {
        case MATCH:
          matchWeight += weight;
          break;
        case MISMATCH:
          mismatchWeight += weight;
          break;
        case REJECT:
          return false;
        default:
          break;
      } 
    } 
    // Integer percentage, truncated: match weight 2 and mismatch weight 1 give 200 / 3 = 66, which
    // passes a ratio of 66 but not 67.
    int acceptance = matchWeight * 100 / (matchWeight + mismatchWeight);
    return (acceptance >= this.ratio);
  }
  
  public static class ElementPair {
    public Element left;
    
    public Element right;
    
    private ElementPair(Element left, Element right) {
      this.left = left;
      this.right = right;
    }
  }
  
  /**
   * Pairs this id's element with the other's for each type that does not MATCH, with right null
   * when the other lacks the type. It then adds pairs with left null for types only the other has,
   * so an empty list means every element matched.
   */
  public List<ElementPair> findDiffs(TolerantHostId other) {
    List<ElementPair> results = new LinkedList<>();
    for (Element match : this.elements) {
      Element.MatchResult result;
      Element candidate = other.getElement(match.getType());
      if (candidate != null && 
        match.type == candidate.type && 
        match.weight == candidate.weight) {
        result = Arrays.equals(match.value, candidate.value) ? Element.MatchResult.MATCH : Element.MatchResult.MISMATCH;
      } else {
        result = Element.MatchResult.REJECT;
      } 
      if (result != Element.MatchResult.MATCH)
        results.add(new ElementPair(match, candidate)); 
    } 
    for (Element candidate : other.getElements()) {
      Element match = getElement(candidate.getType());
      if (match == null)
        results.add(new ElementPair(null, candidate)); 
    } 
    return results;
  }
  
  public enum Source {
    CLIENT, SERVER, BACK_OFFICE;
  }
  
  public Source getSource() {
    return this.source;
  }
  
  public void setSource(Source source) {
    this.source = source;
    this.cachedValue = null;
  }
  
  /**
   * Reverses the layout written by getValue, checking the Base64 characters, a minimum of 4 bytes,
   * version 1 and a known source byte before reading elements.
   */
  private void parse() throws FlxException {
    byte[] buffer = getValue().getBytes();
    if (!Base64.isArrayByteBase64(buffer))
      throw new FlxException("flxErr.tolerantBadEncoding", new Object[0]); 
    byte[] input = Base64.decodeBase64(buffer);
    if (input == null || input.length < 4)
      throw new FlxException("flxErr.tolerantTooShort", new Object[0]); 
    int offset = 0;
    int version = input[offset++];
    if (version != 1)
      throw new FlxException("flxErr.tolerantBadVersion", new Object[] { Integer.valueOf(version) }); 
    switch (input[offset++]) {
      case 0:
        this.source = Source.CLIENT;
        break;
      case 1:
        this.source = Source.SERVER;
        break;
      case 2:
        this.source = Source.BACK_OFFICE;
        break;
      default:
        throw new FlxException("flxErr.tolerantBadEncoding", this.source);
    } 
    // Read as an unsigned byte, so 0 to 255.
    this.ratio = (input[offset++] & 0xFF) & 0xFF;
    int count = input[offset++] & 0xFF;
    Element[] elements = new Element[count];
    // Value data begins after count type/weight pairs; dataOffset walks the values while offset
    // walks the pairs.
    int dataOffset = offset + (count << 1);
    for (int i = 0; i < count; i++) {
      // Makes sure the length byte exists; dataOffset always stays past the pair bytes, so this
      // also covers the type and weight reads.
      if (dataOffset + 1 > input.length)
        throw new FlxException("flxErr.tolerantTruncated", new Object[0]); 
      int type = input[offset++] & 0xFF;
      int weight = input[offset++] & 0xFF;
      int length = input[dataOffset++] & 0xFF;
      // Rejects a length byte that claims more data than remains.
      if (dataOffset + length > input.length)
        throw new FlxException("flxErr.tolerantTruncated", new Object[0]); 
      byte[] value = new byte[length];
      System.arraycopy(input, dataOffset, value, 0, value.length);
      dataOffset += length;
      elements[i] = new Element(type, weight, value);
    } 
    indexElements(elements);
    // Bytes left after the last value make the string invalid.
    if (dataOffset < input.length)
      throw new FlxException("flxErr.tolerantExtraData", new Object[0]); 
  }
  
  /**
   * Replaces the element array and rebuilds the type map, throwing FlxException when two elements
   * share a type.
   */
  private void indexElements(Element[] elements) throws FlxException {
    this.elements = elements;
    this.elementsByType.clear();
    for (Element elem : elements) {
      int type = elem.getType();
      if (this.elementsByType.containsKey(Integer.valueOf(type)))
        throw new FlxException("flxErr.tolerantDuplicateElem"); 
      this.elementsByType.put(Integer.valueOf(type), elem);
    } 
  }
  
  private Element[] elements = new Element[0];
  
  /**
   * Kept in step with elements by indexElements and used for lookups by type.
   */
  private Map<Integer, Element> elementsByType = new HashMap<>();
  
  private int ratio = 100;
  
  private Source source = Source.BACK_OFFICE;
}
