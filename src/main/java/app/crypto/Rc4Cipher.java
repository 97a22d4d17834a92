/*
 * Keeps RC4 state between calls: setKey or initState builds the 256-entry permutation S from the
 * key and resets i and j, then each crypt call continues the keystream where the last one stopped.
 * Running crypt on the output from a freshly keyed state restores the input.
 */
package app.crypto;

/**
 * RC4加解密算法实现类
 */
public class Rc4Cipher
{

   public byte[] S = null;
   public int    i = 0;
   public int    j = 0;
   public byte[] key = null;

   public Rc4Cipher()
   {
       S = null;
       i = 0;
       j = 0;
       key = null;
   }

   /**
    * 设置密钥
    */
   public void setKey(ByteBlock kbk)
   {
       byte[] rc4_key = kbk.getData();
       this.key = rc4_key;
       initState(rc4_key);
   }

   /**
    * 设置初始状态矩阵
    */
   public final void initState(byte[] key)
   {

       // map repeats the key cyclically over 256 entries; an empty key fails at the first key[0]
       // read.
       int map[] = new int[256];
       int temp;
       int j;

       this.key = key;
       i = 0;
       // The local j below shadows this field; only the field carries the keystream position into
       // crypt.
       this.j = 0;

       if (S == null)
        S = new byte[256];

       for (int z = 0; z < 256; z++)
       {
           S[z] = (byte) z;
       }

       // 将密钥循环分散到一个256个单元的表中
       j = 0;

       for (int z = 0; z < 256; z++)
       {
           map[z] = key[j];
           j++;
           j = j % (key.length);
       }

       // 下面几行用密钥中的内容换乱原0,1,2,3 ... 255的顺序
       j = 0;
       for (int z = 0; z < 256; z++)
       {
           j = ((map[z] & 0xFF) + S[z] + j) & 0xFF;
           temp = S[z];
           S[z] = S[j];
           S[j] = (byte) temp;
       }
   }

   /**
    * 对给定数据进行RC4加解密
    */
   public void crypt(byte[] in, int inOffset, int len, byte[] out,
                     int outOffset) throws Exception
   {

       int z;
       int t;
       int a;

       if (inOffset + len > in.length)
       {
           throw new Exception("input buffer too short");
       }

       if (outOffset + len > out.length)
       {
           throw new Exception("output buffer too short");
       }

       for (a = 0; a < len; a++)
       {
           i = (i + 1) & 0xFF;
           // Masking with 0xFF makes signed bytes act as 0–255 mod 256: S[i] = (byte)200 reads as
           // -56, and with j = 10, (10 - 56) & 0xFF = 210 = (10 + 200) mod 256.
           j = (j + S[i]) & 0xFF;
           //交换
           byte tmp = S[i];
           S[i] = S[j];
           S[j] = tmp;

           t = (S[i] + S[j]) & 0xFF;

           // 密钥流字节与输入字节异或
           z = in[a + inOffset] ^ S[t];
           out[a + outOffset] = (byte) z;
       }
   }
}
