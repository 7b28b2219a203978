package com.list.ontobase.framework.util.io;

import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.util.ChannelUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;

/**
 * 
 * 채널 자체를 넘겨서 처리 하도록하는 클래스. 전송할 파일과 사이즈를 지정해 주면 해당
 * 사이즈를 포워딩한다.
 */
@Deprecated
public class FileTransmit {
    /**
     * 프레임에 파일 전송/수신 관련 메소드는 2가지 종류가 있다. 프레임 메세지의 전송/수신 채널 자체를 넘겨서 처리하는 메소드들과 프레임
     * 메세지의 입력 스트림을 넘겨서 처리하는 메소드들이다 . 요기 있는 InputStream 이나 OutputStream은 실제 업무
     * 수행시 상황에 맞는 입력 스트림과 출력 스트림을 넘기도록 한다.
     */

    /** 프레임 메세지를 전송할 원본 입력 스트림 (수신용 인스턴스에서는 사용치 않는다.) */
    private FileInputStream is = null;

    /** 프레임 메세지를 수신할 때 파일을 재구성할 출력 스트림 (전송용 인스턴스에서는 사용치 않는다.) */
    private FileOutputStream os = null;

    /** 생성자에서 받은 스트림의 파일 채널 **/
    private FileChannel fileChannel = null;

    /** 기본 패킷사이즈 32K */
    private static final int DEFALUT_PACKET_SIZE = 1024 * 32;

    /** 최대 64K */
    private static final int MAX_PACKET_SIZE = DEFALUT_PACKET_SIZE * 2;

    /** 패킷 크기를 키우는 기준 파일 사이즈 (20M) */
    private static final int MEGA_FILE_SIZE_20 = 1024 * 1024 * 20;

    /**
     * 파일 전송용 인스턴스 생성자
     * 
     * @param inputStream
     *            전송할 데이타 입력 스트림
     */
    public FileTransmit(FileInputStream inputStream) {
        // The channel of the input stream is kept so getFileSize can report the file's full
        // length.
        this.fileChannel = inputStream.getChannel();
        this.is = inputStream;
    }

    /**
     * 파일 수신용 인스턴스 생성자
     * 
     * @param outputStream
     *            수신한 메시지를 파일로 재조립할 출력 스트림
     */
    public FileTransmit(FileOutputStream outputStream) {
        this.fileChannel = outputStream.getChannel();
        this.os = outputStream;
    }

    /**
     * 주어진 소켓 채널을 통해 지정한 파일 전체를 수신측으로 전송한다.
     * 
     * @param socketChannel
     * @throws OntoException
     */
    public void forwarding(SocketChannel socketChannel) throws OntoException {
        try {
            forwarding(socketChannel, 0, this.getFileSize());
        } catch (IOException ex) {
            throw new OntoException(ex);
        }
    }

    /**
     * 파일 사이즈를 알아낸다.
     * 
     * @return 파일 채널의 크기
     * @throws IOException
     */
    public long getFileSize() throws IOException {
        // This is the whole file length, not what is left past the current stream position.
        return this.fileChannel.size();
    }

    /**
     * 입력 스트림의 현재 위치부터 지정한 크기만큼 수신측에 전송한다. 파일로 초기화된 생성자로 인스턴스 생성한 경우만 사용한다.
     * 전송이 끝나면 입력 스트림을 닫는다.
     * 
     * @param socketChannel
     *            - 전송할 메시지를 실을 소켓 채널
     * @param sourcePosition
     *            - 사용하지 않는다.
     * @param sourceSize
     *            - 전송할 데이터 크기
     * @throws OntoException
     */
    public void forwarding(SocketChannel socketChannel, long sourcePosition, long sourceSize) throws OntoException {
        try {
            /** 파일 사이즈 설정 */
            int fileSize = new Long(sourceSize).intValue();

            /** 전송할 파일사이즈가 20M 를 넘으면 64K, 32K 이상이면 32K 패킷으로 전송 */
            int bufferSize = fileSize;

            // Example: a 30 MB file uses 64K reads, a 1 MB file 32K reads, and a 4 KB file a
            // single 4 KB buffer.
            if (bufferSize > MEGA_FILE_SIZE_20) {
                bufferSize = MAX_PACKET_SIZE;
            } else if (bufferSize <= MEGA_FILE_SIZE_20 && bufferSize >= DEFALUT_PACKET_SIZE) {
                bufferSize = DEFALUT_PACKET_SIZE;
            }

            /** 총 파일 사이즈 전송 */
            ChannelUtil.writeLong(socketChannel, sourceSize);

            /** 입력 스트림의 데이타를 sourceSize 크기까지 읽은 후 전송한다. */
            byte[] buf = new byte[bufferSize];
            int readbyte = 0;
            int offset = 0;
            int remainSize = 0;
            /** 1. 파일을 읽는다. 이때 읽는 size는 buf 크기 만큼이다. */

            while (true) {
                // Reading continues until end of file, not only up to sourceSize, so a sourceSize
                // smaller than the file still sends the whole rest of the file.
                readbyte = this.is.read(buf, 0, buf.length);
                /** 읽은 파일이 없으므로 완료 */
                if (readbyte < 0) {
                    break;
                }
                /** 채널에 붙인다. */
                socketChannel.write(ByteBuffer.wrap(buf, 0, readbyte));
                /** 누적 사이즈 더함 */
                offset += readbyte;
                /** 남은 사이즈 */
                remainSize = fileSize - offset;
                /** 더 보낼 데이터가 없으면 종료 */
                if (buf.length == 0) {
                    break;
                }

                // Sizing the buffer to the remainder means the read after the last full chunk is
                // zero-length, which ends the loop at the zero-length check.
                if (remainSize < buf.length) {
                    buf = new byte[remainSize];
                }
            }

        } catch (IOException ex) {
            throw new OntoException(ex);
        } finally {
            try {
                // Closing the input here ends this instance's usefulness for sending.
                this.is.close();
            } catch (IOException exx) {
                throw new OntoException(exx);
            }
        }
    }

    /**
     * 프레임이 전송할 메시지를 실은 채널로부터 전송할 총 데이터 크기(파일 크기)만큼 데이터를 수신하여 파일로 재조립한다. 이때 전달되는 입력 채널을
     * 통한 수신 파일을 저장할 출력 스트림은 생성자에서 전달한 출력 스트림이다. 파일 전송시 사용하는 메소드임.
     * 
     * @param socketChannel
     *            - 파일 내용이 전송되고 있는 소켓 채널
     * @param streamSize
     *            - 수신할 총데이터 크기
     * @throws IOException
     *             - IO관련 에러 발생시
     */
    public void receiveFile(SocketChannel socketChannel, long streamSize) throws IOException {
        ByteBuffer buf = null;

        try {
            /** 수신 버퍼 생성 */
            buf = ByteBuffer.allocateDirect(MAX_PACKET_SIZE);
            int offset = 0;
            int cnt = 0;

            // streamSize must come from a header the caller has already read, since this method
            // reads only payload.
            while (cnt < streamSize) {
                /** 수신 채널을 통해 전송되어 온 파일 수신 */
                buf.limit((int) Math.min(buf.capacity(), streamSize - cnt));
                offset = socketChannel.read(buf);
                if (offset == -1) {
                    throw new IOException("파일 수신 중 연결이 종료되었습니다. streamSize = [" + streamSize + "]");
                }

                /** 수신한 데이터를 출력 스트림에 저장 */
                this.os.write(ChannelUtil.toByteArray(buf, buf.position()));
                buf.clear();
                cnt += offset;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            /** 자원 해제 */
            buf = null;
            this.os.flush();
            this.os.close();
            // For a receiving instance this is the output file's channel taken in the constructor.
            this.fileChannel.close();
        }
    }

    public byte[] convertByteBufferToByteArray(ByteBuffer src, int size) {
        byte[] dst = null;
        byte[] tmp = new byte[size];

        for (int i = 0; i < size; i++) {
            tmp[i] = src.get(i);
        }

        dst = tmp;
        return dst;
    }

    private final int BUF_SIZE = 8192;

    /**
     * 채널로부터 전체 크기를 먼저 읽은 뒤, 출력 파일이 그 크기가 될 때까지 수신하여 저장한다.
     */
    public void receiveFile(SocketChannel socketChannel) throws IOException {
        // Blocking mode makes each read wait for data instead of returning 0 in a busy loop.
        socketChannel.configureBlocking(true);

        ByteBuffer buf = null;

        try {
            // 채널에서 스트림으로 넘어 온 파일의 전체 사이즈를 읽는다.
            long fileSize = ChannelUtil.readLong(socketChannel);
            if (fileSize < 0) {
                throw new IOException("잘못된 파일 크기입니다. fileSize = [" + fileSize + "]");
            }

            if (fileSize < BUF_SIZE) {
                buf = ByteBuffer.allocateDirect(new Long(fileSize).intValue());
            } else {
                buf = ByteBuffer.allocateDirect(BUF_SIZE);
            }

            int offset = 0;
            long cnt = 0;
            long remain = -1;
            while (cnt < fileSize) {
                // 남은 크기는 출력 파일의 현재 크기를 기준으로 계산한다.
                remain = fileSize - this.os.getChannel().size();
                if (remain == 0) {
                    // An output file that already holds fileSize bytes receives nothing and
                    // returns right away.
                    return;
                }
                /** 남은 크기가 버퍼보다 작으면 남은 크기만큼만 수신 */
                if (remain < BUF_SIZE) {
                    // Example: fileSize 10000 with 8192 bytes already written gives a 1808-byte
                    // buffer, so the last read stops at the file boundary.
                    buf = ByteBuffer.allocateDirect(new Long(fileSize - this.os.getChannel().size()).intValue());
                }

                offset = socketChannel.read(buf);
                // A closed connection before fileSize bytes arrive is reported as an error.
                if (offset == -1) {
                    throw new IOException("파일 수신 중 연결이 종료되었습니다. fileSize = [" + fileSize + "]");
                }

                /** 수신한 데이터를 출력 스트림에 저장 */
                this.os.write(ChannelUtil.toByteArray(buf, buf.position()));

                buf.clear();
                cnt += offset;
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            /** 자원 해제 */
            buf = null;
            this.os.flush();
            // Closing the file channel also closes the output stream that owns it, and nulling the
            // field makes any reuse of the instance fail.
            this.fileChannel.close();
            this.fileChannel = null;
        }
    }
}
