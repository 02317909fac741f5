/*
 * Turns a byte array into a small stack-machine program and runs such programs back into bytes.
 * encodeBlocks pads the input to whole 4-byte blocks and, for each block from last to first,
 * builds a randomly chosen Sequence of emitters. It runs that Sequence once to learn its random
 * result, then sets the final constant so a second, identical write evaluates to the block. decode
 * reads the marker, runs the whole program with execute and pops the stack from the top, which
 * yields the blocks in their original order, then strips any padding. All randomness comes from
 * one shared SecureRandom.
 */
package com.tellenix.lm.bytecode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Stack;

import javax.crypto.SecretKey;

public final class TokenCodec {
  /**
   * First byte of an encoded program: PLAIN_MARKER when the input length is a multiple of 4,
   * SEALED_MARKER when padding was added and a pad-count byte follows.
   */
  private static final ByteCursor PLAIN_MARKER = new ByteCursor(2L);
  private static final ByteCursor SEALED_MARKER = new ByteCursor(3L);
  /**
   * Comparison results: all bits set for true, zero for false; TOK_IF treats only TRUE_VALUE as
   * true.
   */
  private static final ByteCursor TRUE_VALUE = new ByteCursor(-1L);
  private static final ByteCursor FALSE_VALUE = new ByteCursor(0L);
  static final ByteCursor MASK24 = new ByteCursor(0xFFFFFFL);
  static final ByteCursor MASK16 = new ByteCursor(65535L);
  static final ByteCursor MASK8 = new ByteCursor(255L);
  private static SecureRandom random = null;
  
  static {
    try {
      // If the algorithm is unavailable, class initialisation fails with a RuntimeException.
      random = SecureRandom.getInstance("SHA1PRNG");
    } catch (NoSuchAlgorithmException ex) {
      throw new RuntimeException(ex);
    } 
  }
  
  // Writes a token code with random bits in the top three bits, which the decoder masks off.
  static void writeRandomTagged(ByteArrayOutputStream stream, byte value) {
    // The tag is one of 0, 32, ..., 224 and is added to a code below 32; tag 3 with TOK_ADD gives
    // 96, and 96 & 0x1F gives back 0.
    stream.write((byte)(random.nextInt(8) << 5) + value);
  }
  
  // Runs the token program on the stack; IF/ELSE/THEN toggle a skip flag instead of jumping.
  private static void execute(Stack<ByteCursor> stack, byte[] bytes, int offset, boolean shared) {
    boolean skipping = false;
    for (int i = offset; i < bytes.length; i++) {
      Token token;
      try {
        // Only the low five bits select the token, by its position in the enum; codes 19 to 31
        // fall outside the 19 constants and become DecodeException.
        token = ((Token[])Token.class.getEnumConstants())[bytes[i] & 0x1F];
      } catch (ArrayIndexOutOfBoundsException x) {
        throw new DecodeException();
      } 
      ByteCursor right, left, constant2;
      int length;
      switch (token) {
        case TOK_ADD:
        case TOK_SUB:
        case TOK_XOR:
        case TOK_MUL:
        case TOK_LSHIFT16:
        case TOK_RSHIFT16:
        case TOK_AND:
        case TOK_OR:
        case TOK_MOD:
        case TOK_EQUAL:
        case TOK_LT:
        case TOK_GT:
          // A skipped operator leaves the stack untouched.
          if (skipping)
            break; 
          // The right operand is on top, so for SUB, MOD, the shifts and the comparisons, the
          // value pushed earlier is the left one.
          right = stack.pop();
          left = stack.pop();
          switch (token) {
            case TOK_ADD:
              constant2 = left.add(right);
              break;
            case TOK_SUB:
              constant2 = left.subtract(right);
              break;
            case TOK_XOR:
              constant2 = left.xor(right);
              break;
            case TOK_MUL:
              constant2 = left.multiply(right);
              break;
            case TOK_LSHIFT16:
              constant2 = left.shiftLeft16(right);
              break;
            case TOK_RSHIFT16:
              constant2 = left.shiftRight16(right);
              break;
            case TOK_AND:
              constant2 = left.and(right);
              break;
            case TOK_OR:
              constant2 = left.or(right);
              break;
            case TOK_MOD:
              constant2 = left.mod(right);
              break;
            case TOK_EQUAL:
              constant2 = left.equals(right) ? TRUE_VALUE : FALSE_VALUE;
              break;
            case TOK_LT:
              constant2 = (left.compareTo(right) < 0) ? TRUE_VALUE : FALSE_VALUE;
              break;
            case TOK_GT:
              constant2 = (left.compareTo(right) > 0) ? TRUE_VALUE : FALSE_VALUE;
              break;
            default:
              throw new RuntimeException("token handling error");
          } 
          stack.push(constant2);
          break;
        case TOK_LITERAL32:
        case TOK_LITERAL24:
        case TOK_LITERAL16:
        case TOK_LITERAL8:
          // literal width in bytes: LITERAL8 -> 1 ... LITERAL32 -> 4
          length = Token.TOK_LITERAL8.toByte() - token.toByte() + 1;
          // The literal's bytes are stepped over even while skipping, so they are never read as
          // tokens.
          constant2 = new ByteCursor(bytes, i + 1, length);
          i += length;
          if (skipping)
            break; 
          stack.push(constant2);
          break;
        case TOK_IF:
          // The condition is popped whenever IF runs; any value other than TRUE_VALUE starts
          // skipping until ELSE or THEN.
          if (!stack.pop().equals(TRUE_VALUE))
            skipping = true;
          break;
        case TOK_ELSE:
          // Flips the mode, so exactly one of the two branches after an IF runs.
          skipping = !skipping;
          break;
        case TOK_THEN:
          skipping = false;
          break;
        default:
          break;
      } 
    } 
  }
  
  public static byte[] decode(byte[] bytes) {
    ByteCursor shared;
    int offset;
    Stack<ByteCursor> stack = new Stack<>();
    ByteCursor marker = new ByteCursor(bytes, 0, 1);
    if (marker.equals(PLAIN_MARKER)) {
      shared = null;
      offset = 1;
    } else if (marker.equals(SEALED_MARKER)) {
      offset = 2;
      shared = new ByteCursor(bytes, 1, 1);
    } else {
      throw new DecodeException();
    } 
    execute(stack, bytes, offset, false);
    if (stack.empty())
      throw new DecodeException(); 
    // Each stack entry gives 4 bytes; the first entry popped belongs to the first block, because
    // encodeBlocks emits the blocks last to first.
    byte[] result = new byte[stack.size() << 2];
    for (int i = 0; i < result.length; i += 4)
      ((ByteCursor)stack.pop()).writeTo(result, i); 
    if (marker.equals(PLAIN_MARKER))
      return result; 
    // sealed form: the second byte holds the number of padding bytes to strip
    byte[] exported = new byte[result.length - (int)shared.longValue()];
    // A 6-byte input decodes to two blocks with a pad count of 2, so the 8 decoded bytes are cut
    // to 6.
    System.arraycopy(result, 0, exported, 0, exported.length);
    return exported;
  }
  
  private static byte[] encodeBlocks(byte[] bytes) throws IOException {
    Stack<ByteCursor> stack = new Stack<>();
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    boolean needPad = (bytes.length % 4 != 0);
    byte[] codec;
    if (needPad) {
      stream.write(SEALED_MARKER.toBytes(1));
      // Rounds up to whole blocks: 6 bytes gives (9 / 4) << 2 = 8, and so 2 pad bytes.
      int explicitLength = (bytes.length + 3) / 4 << 2;
      int shared = explicitLength - bytes.length;
      stream.write((new ByteCursor(shared)).toBytes(1));
      codec = new byte[explicitLength];
      // The pad bytes stay zero in the copy.
      System.arraycopy(bytes, 0, codec, 0, bytes.length);
    } else {
      stream.write(PLAIN_MARKER.toBytes(1));
      codec = bytes;
    } 
    // Each 4-byte block is emitted as a random expression whose final constant is chosen
    // so that the whole expression evaluates to the block.
    for (int i = codec.length / 4 - 1; i >= 0; i--) {
      ByteCursor chunk = new ByteCursor(codec, i << 2);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Sequence emitter = random.nextBoolean() ? new BranchedSequence() : new PlainSequence();
      // The first write uses the ValueEmitter's default of 0, so the popped result is the value of
      // the random part alone.
      emitter.write(out);
      // Each sequence leaves exactly one entry, which is popped next, so the shared stack is empty
      // between blocks.
      execute(stack, out.toByteArray(), 0, false);
      ByteCursor answer = stack.pop();
      out.reset();
      // Random emitters fixed their values when created, so the second write repeats the same
      // prefix and only the last literal changes, making the result answer plus (chunk minus
      // answer).
      emitter.setConstant(chunk.subtract(answer));
      emitter.write(out);
      out.writeTo(stream);
    } 
    return stream.toByteArray();
  }
  
  public static byte[] encode(byte[] bytes) throws IOException {
    return encodeBlocks(bytes);
  }
  
  /**
   * Encodes the key's encoded form in the same way as encode.
   */
  public static byte[] encodeKey(SecretKey key) throws IOException {
    return encodeBlocks(key.getEncoded());
  }
  
  static interface Emitter {
    void write(ByteArrayOutputStream stream) throws IOException;
  }
  
  static final class TokenEmitter implements Emitter {
    private final byte code;
    
    public TokenEmitter(Token fragment) {
      this.code = fragment.toByte();
    }
    
    public final void write(ByteArrayOutputStream stream) throws IOException {
      stream.write(this.code);
    }
  }
  
  /**
   * Writes a literal holding a random value drawn once, when the emitter is made, so repeated
   * writes emit the same value.
   */
  static final class RandomValueEmitter implements Emitter {
    private final ByteCursor value = ByteCursor.random();
    
    private RandomValueEmitter() {}
    
    public final void write(ByteArrayOutputStream stream) throws IOException {
      ObfuscatedKey.writeLiteral(this.value, stream);
    }
  }
  
  static final class ValueEmitter implements Emitter {
    /**
     * Zero until setValue is called; it is the only emitter whose output differs between the two
     * writes in encodeBlocks.
     */
    private ByteCursor value = new ByteCursor(0L);
    
    private ValueEmitter() {}
    
    public final void setValue(ByteCursor constant) {
      this.value = constant;
    }
    
    public final void write(ByteArrayOutputStream stream) throws IOException {
      ObfuscatedKey.writeLiteral(this.value, stream);
    }
  }
  
  static final class RandomPadEmitter implements Emitter {
    /**
     * A code from 0 to 8, one of the binary operators TOK_ADD through TOK_MOD, so it pops two
     * entries and pushes one.
     */
    private final byte value = (byte)random.nextInt(Token.modByte() + 1);
    
    private RandomPadEmitter() {}
    
    public final void write(ByteArrayOutputStream stream) throws IOException {
      TokenCodec.writeRandomTagged(stream, this.value);
    }
  }
  
  static final class AddEmitter implements Emitter {
    private AddEmitter() {}
    
    public final void write(ByteArrayOutputStream stream) throws IOException {
      TokenCodec.writeRandomTagged(stream, Token.TOK_ADD.toByte());
    }
  }
  
  static interface Sequence {
    void setConstant(ByteCursor value);
    
    void write(ByteArrayOutputStream stream) throws IOException;
  }
  
  static final class BranchedSequence implements Sequence {
    /**
     * Pushes two random values and compares them with GT. Whichever branch runs pushes three
     * random values combined by two random operators, then the constant at index 16 is added. The
     * skipped branch pushes nothing, so the stack depth is the same either way.
     */
    private Emitter[] stream = new Emitter[] { new RandomValueEmitter(), new RandomValueEmitter(), new TokenEmitter(Token.TOK_GT), new TokenEmitter(Token.TOK_IF), new RandomValueEmitter(), new RandomValueEmitter(), new RandomPadEmitter(), new RandomValueEmitter(), new RandomPadEmitter(), new TokenEmitter(Token.TOK_ELSE), new RandomValueEmitter(), new RandomValueEmitter(), new RandomPadEmitter(), new RandomValueEmitter(), new RandomPadEmitter(), new TokenEmitter(Token.TOK_THEN), new ValueEmitter(), new AddEmitter() };
    
    public final void setConstant(ByteCursor constant) {
      ((ValueEmitter)this.stream[16]).setValue(constant);
    }
    
    public final void write(ByteArrayOutputStream out) throws IOException {
      for (Emitter emitter : this.stream)
        emitter.write(out); 
    }
  }
  
  static final class PlainSequence implements Sequence {
    /**
     * Three random values combined by two random operators, then the constant at index 5 is added
     * by the final ADD.
     */
    private Emitter[] stream = new Emitter[] { new RandomValueEmitter(), new RandomValueEmitter(), new RandomPadEmitter(), new RandomValueEmitter(), new RandomPadEmitter(), new ValueEmitter(), new AddEmitter() };
    
    public final void setConstant(ByteCursor constant) {
      ((ValueEmitter)this.stream[5]).setValue(constant);
    }
    
    public final void write(ByteArrayOutputStream out) throws IOException {
      for (Emitter emitter : this.stream)
        emitter.write(out); 
    }
  }
  
  public enum Token {
    TOK_ADD(0),
    TOK_SUB(1),
    TOK_XOR(2),
    TOK_MUL(3),
    TOK_LSHIFT16(4),
    TOK_RSHIFT16(5),
    TOK_AND(6),
    TOK_OR(7),
    TOK_MOD(8),
    TOK_IF(9),
    TOK_THEN(10),
    TOK_ELSE(11),
    TOK_EQUAL(12),
    TOK_LT(13),
    TOK_GT(14),
    TOK_LITERAL32(15),
    TOK_LITERAL24(16),
    TOK_LITERAL16(17),
    TOK_LITERAL8(18);
    
    /**
     * Each code equals the constant's declaration position, which execute relies on when it
     * indexes the enum constants by code; all codes fit in the low five bits.
     */
    private int code;
    
    Token(int code) {
      this.code = code;
    }
    
    final byte toByte() {
      return (byte)this.code;
    }
    
    /**
     * Highest binary-operator code, used as the upper bound when an operator is picked at random.
     */
    static byte modByte() {
      return (byte)TOK_MOD.code;
    }
  }
  
  /**
   * Unchecked; thrown for an unknown marker, an unknown token code or a program that leaves
   * nothing on the stack.
   */
  public static final class DecodeException extends RuntimeException {}
}
