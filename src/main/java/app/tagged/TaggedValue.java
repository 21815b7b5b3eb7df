/*
 * Holds one value whose meaning is picked by tag, with count and value reinterpreted for each tag.
 * Tag 6 is a growable long array where count is the size. Tag 2 is a short stack where count is
 * the index of the top element. Tag 3 is an error code in count with a message in value. Tag 7
 * stores a 0/1 flag in count. The byte constructor's default case gives an 8-byte scratch buffer
 * for readVarint, which then uses count as a running total of bytes consumed.
 */
package app.tagged;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorInput;

import java.util.Arrays;

// 按 tag 区分用途：2 为 short 栈，3 为错误信息，6 为 long 动态数组，7 为布尔标志
public final class TaggedValue implements AccessibilityViewCommand {
    public int count;
    public int tag;
    public Object value;

    /**
     * Only the tag is set, so value stays null and count stays 0 until a caller assigns them.
     */
    public TaggedValue(char marker, int tag) {
        this.tag = tag;
    }

    public TaggedValue(int count, int tag, Object value) {
        this.tag = tag;
        this.value = value;
        this.count = count;
    }

    /**
     * Any tag other than 6 is rewritten to 3; for example, (-160, 1) yields count -160 and message
     * "Device not connected", while (16, 6) yields an empty 16-slot long array.
     */
    public TaggedValue(int codeOrSize, int tag) {
        this.tag = tag;

        switch (tag) {
            case 6: {
                this.value = new long[codeOrSize];
                break;
            }

            default: {
                this.tag = 3;
                this.count = codeOrSize;   // error code
                this.value = describeError(codeOrSize); // predefined description
                break;
            }
        }
    }

    public TaggedValue(int code, String message) {
        this.tag = 3;
        this.count = code;
        // 若外部自定义了 message，则使用它，否则使用预定义描述
        if (message == null || message.isEmpty()) {
            this.value = describeError(code);
        } else {
            this.value = message;
        }
    }

    /**
     * Tag 6 starts with 32 slots; every other tag keeps its number but gets an 8-byte buffer,
     * enough for readVarint's first byte plus up to 7 more.
     */
    public TaggedValue(byte marker, int tag) {
        this.tag = tag;

        switch (tag) {
            case 6: {
                value = new long[32];
                break;
            }

            default: {
                value = new ParsableByteArray(8);
                break;
            }
        }
    }

    public TaggedValue(boolean first, boolean second, boolean third) {
        this.tag = 7;
        // The flag is 1 when any of the three booleans is true, otherwise 0.
        this.count = first != false || second != false || third != false ? 1 : 0;
    }


    /**
     * 将错误码映射为可读描述。
     */
    public static String describeError(int code) {
        switch (code) {
            case 0:
                return "Success";
            case -160:
                return "Device not connected";
            case -1001:
                return "Response timeout";
            case -65:
                return "Bluetooth LE scan is not supported";
            case -64:
                return "Bluetooth LE scan failed internally";
            case -128:
                return "Bluetooth or location permission denied";
            default:
                // Unmapped codes keep their number, e.g. -5 gives "Unknown error: -5".
                return "Unknown error: " + code;
        }
    }

    public void push(short element) {
        // 数组扩充两倍
        if (((short[]) this.value).length == this.count + 1) {
            short[] temp = new short[((short[]) this.value).length * 2];
            System.arraycopy(this.value, 0, temp, 0, ((short[]) this.value).length);
            this.value = temp;
        }
        ((short[]) this.value)[++this.count] = element;  // 先自增后设置
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        ((BottomSheetBehavior) this.value).setState(this.count);
        return true;
    }

    /**
     * 添加数值（扩容：若数组满则扩容 2 倍）
     */
    public void pushLong(long value) {
        // Doubles a full array, e.g. 32 elements become 64 slots.
        if (this.count == ((long[])this.value).length) {
            this.value = Arrays.copyOf((long[]) this.value, this.count * 2);
        }
        ((long[])this.value)[this.count++] = value;
    }


    /**
     * 追加数值数组至当前动态数组
     */
    public void pushLongs(long[] values) {
        int newSize = this.count + values.length;
        if (newSize > ((long[]) this.value).length) {
            // Takes the larger of double or the exact need: length 32, count 30, adding 50 gives
            // newSize 80, which beats 64.
            this.value = Arrays.copyOf((long[]) this.value, Math.max(((long[]) this.value).length * 2, newSize));
        }
        // 批量复制
        System.arraycopy(values, 0, (long[]) this.value, this.count, values.length);
        this.count = newSize;
    }

    /**
     * 获取指定位置数值
     */
    public long getLong(int index) {
        // Checks against count rather than the array length, so spare capacity cannot be read.
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException(
                    "Invalid index " + index + ", size is " + count);
        }
        return ((long[])this.value)[index];
    }


    public long readVarint(ExtractorInput input) throws java.io.IOException {
        byte[] bytes = ((ParsableByteArray) this.value).getData();
        input.readFully(bytes, 0, 1, false);
        byte[] buffer = ((ParsableByteArray) this.value).getData();
        long result = buffer[0] & 255;
        // A zero first byte returns Long.MIN_VALUE without adding to count.
        if (result == 0) {
            return Long.MIN_VALUE;
        } else {
            int i = 128;
            int llength;
            // The number of leading zero bits in the first byte sets how many extra bytes follow;
            // e.g. 0x41 stops at i = 64, giving llength 1.
            for (llength = 0; (result & i) == 0; ++llength) {
                i >>= 1;
            }

            // Clears the length marker bit, so 0x41 leaves 0x01, which then gets each extra byte
            // shifted in below it.
            result &= ~i;
            input.readFully(((ParsableByteArray) this.value).getData(), 1, llength, false);

            // 解析多字节部分
            for (int j = 0; j < llength; ++j) {
                result = (result << 8) + (((ParsableByteArray) this.value).getData()[j + 1] & 255);
            }

            this.count += 1 + llength;
            return result;
        }

    }

    @Override
    public String toString() {
        StringBuilder builder;

        switch (tag) {

            case 2:
                builder = (new StringBuilder()).append("<ShortStack vector:[");

                // Walks the full capacity rather than stopping at count, wrapping the top slot in
                // >> and <<.
                for (int tag = 0; tag < ((short[]) this.value).length; ++tag) {
                    if (tag != 0) {
                        builder.append(" ");
                    }

                    if (tag == this.count) {
                        builder.append(">>");
                    }

                    builder.append(((short[]) this.value)[tag]);

                    if (tag == this.count) {
                        builder.append("<<");
                    }
                }

                return builder.append("]>").toString();

            case 3:
                    // Casts value to String, so this holds only for values built through the error
                    // constructors.
                    return "ClearError{code=" + this.count + ", message='" +
                                (String)this.value + "'}";

            default:
                return super.toString();
        }

    }
}
