/*
 * Fetches device details, share state and share registrations for printers by sending command
 * messages through a WdrClientService, blocking the calling thread until a callback answers or a
 * timeout passes. Each remote method builds a command and sends it either to a client named by a
 * control serial or through sendToUniman. Results come back from the callback through atomic
 * holders, a latch or an AsyncLock. A local HSQLDB file database keeps one row per serial, device
 * name and device type, holding a generated key pair and a four-digit share key. init() must run
 * before any key lookup, because it opens the shared connection conn and creates the table;
 * destroy() closes that connection.
 */
package com.belnonex.webprinter.device.impl.v1_0_0;

import com.belnonex.webprinter.device.api.v1_0_0.EndpointDeviceSource;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.AddShareDeviceCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.CancelDeviceOnShareControlCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.CancelShareDeviceCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.QueryAllShareDeviceCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.QuerySharedDeviceCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.RequestDeviceDetailCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.UpdateAliasCommand;
import com.belnonex.webprinter.device.api.v1_0_0.cmd.ValidShareKeyCommand;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceDetail;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceInfo;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceSharing;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceType;
import com.belnonex.webprinter.device.model.v1_0_0.QueryShareCodeResult;
import com.belnonex.webprinter.device.model.v1_0_0.ShareInfo;
import com.belnonex.webprinter.framework.beans.BeanContext;
import com.belnonex.webprinter.framework.beans.BeanLifeCycle;
import com.belnonex.webprinter.framework.serialize.ObjectSerializer;
import com.belnonex.webprinter.run.DirectoryUtils;
import com.belnonex.webprinter.utils.AsyncLock;
import com.belnonex.webprinter.utils.BoxIdAndPort;
import com.belnonex.webprinter.utils.DigitalEnvelop;
import com.belnonex.webprinter.utils.OSUtil;
import com.belnonex.webprinter.utils.ObjectBinarySerializer;
import com.belnonex.webprinter.utils.SelfCipher;
import com.belnonex.webprinter.utils.SnCodec;
import com.belnonex.webprinter.utils.StringKeyPair;
import com.belnonex.webprinter.utils.WebprinterIdentity;
import com.belnonex.webprinter.wdr.api.WdrClientService;
import com.belnonex.webprinter.wdr.api.WdrResponseCallback;
import com.belnonex.webprinter.wdr.model.v1_0_0.WdrMessage;
import com.belnonex.webprinter.wdr.model.v1_0_0.box.GetBoxCapabilityCommand;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Command;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.ResponseCommand;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WdrDeviceSource implements EndpointDeviceSource,BeanLifeCycle {

    /**
     * Milliseconds each blocking request waits for its callback: 10 seconds. addShareDevice uses
     * its own 30-second wait for the add step.
     */
    private static final Integer DEFAULT_TIMEOUT = 10 * 1000;

    /**
     * Path appended to the webprinter directory to form the HSQLDB file location in
     * initConnections.
     */
    private static final String DB = "/data/device/client/data";

    private WdrClientService wdrClientService = BeanContext.newInstance(WdrClientService.class);

    private Log logger = LogFactory.getLog(getClass());

    /**
     * One binary serializer shared by all instances; getDetail uses it to turn the detail string
     * in the response into a DeviceDetail.
     */
    private static ObjectSerializer serializer = ObjectBinarySerializer.getInstance();

    /**
     * Table holding the key pair and share key per serial, device name and device type; its
     * primary key is exactly that triple.
     */
    private static final String DEVICE_KEY_TABLE_NAME = "t_client_device_key";
    
    /**
     * Alphabet for genKey; with ten digits, each share key character is one of 10 values.
     */
    private String NUMBER_KEY_CHARS = "0123456789";

    /**
     * Fetches a device's detail as a serialized string and deserializes it. A control serial equal
     * to the box marker is routed as a box capability query to a fixed cloud target, with
     * deviceName parsed into box id and port. Any other serial gets a RequestDeviceDetailCommand
     * sent straight to that client. The caller waits up to DEFAULT_TIMEOUT and throws a
     * RuntimeException carrying the recorded reason, if any, unless success was recorded.
     */
    @Override
    public DeviceDetail<Object> getDetail(String deviceName, String deviceType, String controlSn) {
        // These holders are written by the callback and read after the latch wait, so they are
        // final atomic holders that the anonymous callbacks can capture.
        final AtomicReference<String> deviceDetail = new AtomicReference<String>();
        final AtomicReference<String> error = new AtomicReference<String>();
        final AtomicBoolean atomicSuccess = new AtomicBoolean(false);
        final CountDownLatch latch = new CountDownLatch(1);

        // The box marker selects the box branch; because the literal is on the left, a null
        // controlSn takes the device branch instead of throwing.
        if (!"WPBox".equals(controlSn)) {
            // Device
            WdrMessage<RequestDeviceDetailCommand> request =
                    WdrMessage.<RequestDeviceDetailCommand> newRequest();
            RequestDeviceDetailCommand cmd = new RequestDeviceDetailCommand();
            cmd.setDeviceName(deviceName);
            cmd.setDeviceType(deviceType);
            request.setBody(cmd);

            wdrClientService.sendToClient(controlSn, request, new WdrResponseCallback() {
                @Override
                public void onSuccess(WdrMessage<ResponseCommand> response) {
                    ResponseCommand body = response.getBody();
                    // The response map carries a "result" flag; on true the detail string is kept,
                    // and on false the "reason" text becomes the error.
                    Boolean success = (Boolean) body.getData().get("result");
                    if (success) {
                        deviceDetail.set((String) body.getData().get("deviceDetail"));
                    } else {
                        error.set((String) body.getData().get("reason"));
                    }


                    // Only this flag decides whether the caller deserializes; onError never sets
                    // it, so an error always ends in the exception below.
                    atomicSuccess.set(success);

                    latch.countDown();
                }

                @Override
                public void onError(Throwable reason) {
                    logger.error("获取设备详情错误", reason);
                    error.set(reason.getMessage());
                    latch.countDown();
                }
            });
        } else {
            // Box
            WdrMessage<Command> request = WdrMessage.<Command> newRequest();
            GetBoxCapabilityCommand cmd = new GetBoxCapabilityCommand();
            // For box devices, deviceName holds both the box id and the port; BoxIdAndPort.parse
            // splits them.
            BoxIdAndPort bidp = BoxIdAndPort.parse(deviceName);
            cmd.setBoxId(bidp.getBoxId());
            cmd.setBoxPort(bidp.getPort());
            request.setBody(cmd);
            // Box requests go to a fixed routing name instead of the control serial, which here is
            // only the marker.
            wdrClientService.sendToClient("Anyprinter_Cloud", request, new WdrResponseCallback() {

                @Override
                public void onSuccess(WdrMessage<ResponseCommand> response) {
                    ResponseCommand body = response.getBody();
                    Boolean success = (Boolean) body.getData().get("result");
                    if (success) {
                        deviceDetail.set((String) body.getData().get("deviceDetail"));
                    } else {
                        error.set((String) body.getData().get("reason"));
                    }
                    atomicSuccess.set(success);

                    latch.countDown();
                }

                @Override
                public void onError(Throwable reason) {
                    logger.error("获取云盒详情错误", reason);
                    error.set(reason.getMessage());
                    latch.countDown();
                }

            });
        }
        // An interrupt is printed, and the method then checks the flag just as it does after a
        // timeout.
        try {
            latch.await(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A timeout leaves atomicSuccess false and error possibly unset, so the exception message
        // may be null.
        if (!atomicSuccess.get()) {
            throw new RuntimeException(error.get());
        }
        // The detail travels as text; the shared serializer reads it through a StringReader, and a
        // read failure is rethrown unchecked.
        StringReader reader = new StringReader(deviceDetail.get());
        DeviceDetail<Object> result = null;
        try {
            result = (DeviceDetail<Object>) serializer.deserialize(reader);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Asks through sendToUniman whether this client has shared the given device and, if the
     * response carries a DeviceSharing, builds a ShareInfo from it. The local key pair is loaded
     * or created first, so the returned ShareInfo can carry this machine's share key. Returns null
     * when nothing is shared or no answer arrives in time. Only an onError callback makes the
     * method throw, with the error's message.
     */
    @Override
    public ShareInfo querySharedDevice(final String deviceName, final String deviceType) {
        final StringKeyPair localKeypair = getLocalKeypair(deviceName, deviceType);
        WdrMessage<QuerySharedDeviceCommand> request = WdrMessage.newRequest();
        QuerySharedDeviceCommand cmd = new QuerySharedDeviceCommand();
        cmd.setDeviceName(deviceName);
        cmd.setDeviceType(deviceType);
        // The caller's own serial is sent as clientSn and is also used as the ShareInfo control
        // serial below.
        String sn = WebprinterIdentity.get().getSn();
        cmd.setClientSn(sn);
        request.setBody(cmd);
        final AtomicReference<ShareInfo> atomicShareInfo = new AtomicReference<>(null);
        final CountDownLatch latch = new CountDownLatch(1);

        // Collects onError messages; a non-empty buffer after the wait turns into a
        // RuntimeException.
        final StringBuilder errmessage = new StringBuilder();
        wdrClientService.sendToUniman(request, new WdrResponseCallback() {
            @Override
            public void onSuccess(WdrMessage<ResponseCommand> response) {
                ResponseCommand body = response.getBody();

                DeviceSharing device = (DeviceSharing) body.getData().get("deviceSharing");

                if (device != null) {
                    ShareInfo share = new ShareInfo();
                    share.setControlSn(WebprinterIdentity.get().getSn());
                    share.setDeviceName(deviceName);
                    share.setShareCode(device.getShareCode());
                    // The completion time is formatted with a 24-hour clock and zero-padded
                    // fields, so 9:05:03 in the morning renders its time part as "09:05:03".
                    share.setShareCompleteTime(DateFormatUtils.format(
                            device.getShareCompleteTime(), "yyyy-MM-dd HH:mm:ss"));
                    share.setSharekey(localKeypair.getShareKey());
                    share.setDeviceType(deviceType);
                    share.setSupportTicket(device.isSupportTicket());

                    atomicShareInfo.set(share);
                }

                latch.countDown();

            }

            @Override
            public void onError(Throwable reason) {
                logger.error("", reason);
                errmessage.append(reason.getMessage());
                latch.countDown();
            }
        });

        try {
            latch.await(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt is only logged, then falls through to the same checks as a timeout.
            logger.info(e.getMessage());
        }
        if (errmessage.length() > 0) {
            throw new RuntimeException(errmessage.toString());
        }

        return atomicShareInfo.get();
    }

    /**
     * Builds a string of size characters, each drawn independently and uniformly from chars with
     * SecureRandom. For example, with the digit alphabet and size 4, draws of 3, 0, 9 and 9 give
     * "3099", and there are 10^4 = 10000 possible keys. An empty chars makes nextInt(0) throw.
     */
    private String genKey(String chars,int size) {
        int len = chars.length();
        
        Random r = new SecureRandom();
        
        StringBuffer buf = new StringBuffer();
        
        for (int i = 0; i < size; i++) {
            int n = r.nextInt(len);
            char c = chars.charAt(n);
            buf.append(c);
        }
        
        return buf.toString();
    }

    /**
     * Writes the public key, private key and share key into the row for sn, device name and device
     * type, passing each through SelfCipher.encIfNonEmpty; queryKeypair applies the matching
     * decIfNonEmpty on read. An UPDATE changes nothing when no row matches, which is why
     * getLocalKeypair creates the row first. SQL errors are only logged.
     */
    private void _updateKeypair(String sn, String deviceName, String deviceType, StringKeyPair skp) {
        try {
            PreparedStatement ps = conn.prepareStatement("update " + DEVICE_KEY_TABLE_NAME
                    + " set task_pubkey=?,task_prikey=?,share_key=? where sn=? and device_name=? and device_type=?");
            try {
                ps.setString(1, SelfCipher.encIfNonEmpty(skp.getPublicKey()));
                ps.setString(2, SelfCipher.encIfNonEmpty(skp.getPrivateKey()));
                ps.setString(3, SelfCipher.encIfNonEmpty(skp.getShareKey()));
                ps.setString(4, sn);
                ps.setString(5, deviceName);
                ps.setString(6, deviceType);

                ps.executeUpdate();
            } finally {
                // The finally block closes the statement whether or not the update threw.
                ps.close();
            }

        } catch (SQLException e) {
            logger.error("", e);
        }

    }

    /**
     * Returns the key pair and share key stored for this client's serial and the given device,
     * generating and storing them on first use. A missing row is inserted with empty keys first,
     * so the update after generation has a row to change. When no pair comes back, or its public
     * key is null, a new pair from DigitalEnvelop and a four-digit share key are created and
     * written. The fresh pair is returned even if the write only logged an error.
     */
    public StringKeyPair getLocalKeypair(String deviceName, String deviceType) {
        WebprinterIdentity id = WebprinterIdentity.get();

        createRowIfNotExists(id.getSn(), deviceName, deviceType);
        StringKeyPair skp = queryKeypair(id.getSn(), deviceName, deviceType);
        if (skp == null || skp.getPublicKey() == null) {
            skp = DigitalEnvelop.genKeyPair();
            String shareKey = genKey(NUMBER_KEY_CHARS, 4);
            skp.setShareKey(shareKey);
            _updateKeypair(id.getSn(), deviceName, deviceType, skp);
        }

        return skp;
    }

    /**
     * Inserts an empty row for the serial, device name and device type unless the lookup finds
     * one, so that the triple primary key is not inserted a second time here. The key columns and
     * share key start as null, and updated_date takes the current time. An SQL error in the lookup
     * is logged, and the insert still runs.
     */
    private void createRowIfNotExists(String sn, String deviceName, String deviceType) {
        WebprinterIdentity id = WebprinterIdentity.get();
        try {
            PreparedStatement ps =
                    conn.prepareStatement("select * from " + DEVICE_KEY_TABLE_NAME
                            + " where sn=? and device_name=? and device_type=?");
            try {
                ps.setString(1, id.getSn());
                ps.setString(2, deviceName);
                ps.setString(3, deviceType);
                ResultSet rs = ps.executeQuery();
                try {
                    if (rs.next()) {
                        // Returning inside the try still runs both finally blocks, which close the
                        // result set and the statement.
                        return;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            logger.error("", e);
        }
        try {
            PreparedStatement ps =
                    conn.prepareStatement("insert into "
                            + DEVICE_KEY_TABLE_NAME
                            + " (sn,device_name,share_key,task_pubkey,task_prikey,updated_date,device_type) values (?,?,?,?,?,?,?)");
            try {
                ps.setString(1, id.getSn());
                ps.setString(2, deviceName);
                ps.setString(3, null);
                ps.setString(4, null);
                ps.setString(5, null);
                ps.setDate(6, new Date(System.currentTimeMillis()));
                ps.setString(7, deviceType);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            logger.error("", e);
        }

    }

    /**
     * Reads the stored row for the triple and decodes each key column with
     * SelfCipher.decIfNonEmpty. Returns null when no row matches or an SQL error was logged;
     * getLocalKeypair treats this like a missing public key.
     */
    private StringKeyPair queryKeypair(String sn, String deviceName, String deviceType) {
        try {
            PreparedStatement ps =
                    conn.prepareStatement("select * from " + DEVICE_KEY_TABLE_NAME
                            + " where sn=? and device_name=? and device_type=?");
            try {
                ps.setString(1, sn);
                ps.setString(2, deviceName);
                ps.setString(3, deviceType);
                ResultSet rs = ps.executeQuery();
                try {
                    if (rs.next()) {
                        StringKeyPair skp = new StringKeyPair();
                        String privateKey = rs.getString("task_prikey");
                        String publicKey = rs.getString("task_pubkey");
                        String shareKey = rs.getString("share_key");
                        skp.setPrivateKey(SelfCipher.decIfNonEmpty(privateKey));
                        skp.setPublicKey(SelfCipher.decIfNonEmpty(publicKey));
                        skp.setShareKey(SelfCipher.decIfNonEmpty(shareKey));
                        return skp;
                    }

                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            logger.error("", e);
        }
        return null;
    }
    /**
     * Lifecycle end; closes the connection opened by init.
     */
    @Override
    public void destroy() {
        closeConnections();
    }

    /**
     * Closes conn only if init managed to open it; a close failure is only logged.
     */
    private void closeConnections() {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                logger.error("", e);
            }
        }
    }

    /**
     * The single connection shared by all key methods. It is set in initConnections and stays null
     * before that, or when opening fails.
     */
    private Connection conn;

    /**
     * Lifecycle start; it must run before getLocalKeypair or querySharedDevice, which use conn.
     */
    @Override
    public void init() {
        initConnections();
    }

    /**
     * Loads the HSQLDB driver and opens a file database at the webprinter directory plus DB,
     * logging in as "sa" with the identity key as password. The shutdown=true property makes
     * HSQLDB shut the database down when its last connection closes, so destroy() leaves the files
     * closed. With auto-commit on, each update and insert takes effect on its own, and no commit
     * appears in this class. The table is created only if absent, so repeated starts keep existing
     * keys.
     */
    private void initConnections() {
        try {
            Class.forName("org.hsqldb.jdbcDriver");
            File wpdir = DirectoryUtils.getInstance().getWebprinterDir();
            conn =
                    DriverManager.getConnection("jdbc:hsqldb:file:" + wpdir + DB + ";shutdown=true", "sa",
                            WebprinterIdentity.get().getKey());
            conn.setAutoCommit(true);
            {
                StringBuffer sql = new StringBuffer();
                sql.append("CREATE TABLE IF NOT EXISTS " + DEVICE_KEY_TABLE_NAME + " (").append("\n");
                sql.append("sn varchar(64) not null,").append("\n");
                sql.append("device_name varchar(64) not null,").append("\n");
                sql.append("device_type varchar(50) not null,").append("\n");
                sql.append("share_key varchar(255),").append("\n");
                sql.append("task_pubkey varchar(3000),").append("\n");
                sql.append("task_prikey varchar(3000),").append("\n");
                sql.append("updated_date datetime,").append("\n");
                // The primary key is the same triple used in every WHERE clause, giving one key
                // pair per device per client.
                sql.append("PRIMARY KEY(sn,device_name,device_type)").append("\n");
                sql.append(")");
                executeSchema(sql.toString());
            }

        } catch (ClassNotFoundException | SQLException e) {
            logger.error("", e);
        }
    }

    /**
     * Runs one DDL statement; any failure is logged as a warning, so startup continues.
     */
    private void executeSchema(String sql) {
        try {
            Statement stmt = conn.createStatement();
            try {
                stmt.execute(sql);
            } finally {
                stmt.close();
            }
        } catch (Exception e) {
            logger.warn(e);
        }
    }


    /**
     * Looks up all shared devices for a share code through sendToUniman and returns what the
     * "queryResult" list holds. Errors are logged, and errors, timeouts and interrupts all return
     * the list without throwing.
     */
    @Override
    public List<QueryShareCodeResult> queryShareCode(String shareCode) {
        final List<QueryShareCodeResult> resultList = new ArrayList<QueryShareCodeResult>();

        WdrMessage<QueryAllShareDeviceCommand> request = WdrMessage.newRequest();

        QueryAllShareDeviceCommand cmd = new QueryAllShareDeviceCommand();
        cmd.setShareCode(shareCode);
        request.setBody(cmd);

        final CountDownLatch latch = new CountDownLatch(1);

        wdrClientService.sendToUniman(request, new WdrResponseCallback() {
            @SuppressWarnings("unchecked")
			@Override
            public void onSuccess(WdrMessage<ResponseCommand> response) {

                Map<String, Object> dataMap = response.getBody().getData();
                List<QueryShareCodeResult> dataList =
                        (List<QueryShareCodeResult>) dataMap.get("queryResult");
                // A null or empty list adds nothing, leaving the result empty.
                if (dataList != null && dataList.size() > 0) {
                    resultList.addAll(dataList);
                }
                latch.countDown();
            }

            @Override
            public void onError(Throwable reason) {
                logger.error("", reason);
                latch.countDown();
            }
        });

        try {
            latch.await(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        return resultList;
    }

    /**
     * Joins a device shared by another client in two blocking steps. First, a ValidShareKeyCommand
     * goes to the owning client, carrying the share key, the share code and this machine's serial,
     * host name, OS name and OS user; the owner must answer success, or the method throws. Then an
     * AddShareDeviceCommand registers the share through sendToUniman, and if the owner supplied an
     * alias it is applied with updateAlias.
     */
    @Override
    public void addShareDevice(String controlSn, String deviceName, String deviceType, String shareKey,
            String shareCode) {
        ValidShareKeyCommand validCmd = new ValidShareKeyCommand();
        validCmd.setConnectSn(WebprinterIdentity.get().getSn());
        // controlSn arrives encoded and is decoded with SnCodec before use; both commands carry
        // the decoded serial, and only the send target changes for boxes.
        controlSn = SnCodec.decode(controlSn);
        String originControlSn = controlSn;
        String targetControlSn = controlSn;
        // The box marker routes the validation to the fixed cloud target, as in getDetail.
        if ("WPBox".equals(targetControlSn)) {
            targetControlSn = "Anyprinter_Cloud";
        }
        validCmd.setControlSn(originControlSn);
        validCmd.setShareKey(shareKey);
        validCmd.setDeviceName(deviceName);
        validCmd.setDeviceType(deviceType);
        validCmd.setShareCode(shareCode);
        validCmd.setConnectIp(OSUtil.getHostname());
        validCmd.setConnectOsName(OSUtil.getOSName());
        validCmd.setConnectOsUser(OSUtil.getOSUserName());

        WdrMessage<ValidShareKeyCommand> request = WdrMessage.newRequest();
        request.setBody(validCmd);

        final AtomicBoolean result = new AtomicBoolean(false);
        final AtomicReference<String> alias = new AtomicReference<String>();

        // One-shot handoff with the validation callback: each callback path calls unlock(), and
        // lock() below is reached after the send.
        final AsyncLock lock = AsyncLock.newLock();


        wdrClientService.sendToClient(targetControlSn, request, new WdrResponseCallback() {
            @Override
            public void onSuccess(WdrMessage<ResponseCommand> response) {
                ResponseCommand body = response.getBody();

                // The validation reply uses a "success" key rather than "result"; the alias is
                // kept only on success.
                Boolean success = (Boolean) body.getData().get("success");
                if (success) {
                    alias.set((String) body.getData().get("alias"));
                }

                result.set(success);

                lock.unlock();
            }

            @Override
            public void onError(Throwable reason) {
                logger.error("", reason);
                lock.unlock();
            }
        });

        // No timeout is passed here, unlike the latch waits elsewhere in this class.
        lock.lock();

        // onError leaves result false, so any error or a refused key ends here.
        if (!result.get()) {
            throw new RuntimeException("验证失败");
        }


        WdrMessage<AddShareDeviceCommand> addRequest = WdrMessage.newRequest();

        AddShareDeviceCommand cmd = new AddShareDeviceCommand();
        cmd.setControlSn(originControlSn);
        cmd.setDeviceName(deviceName);
        cmd.setConnectSn(WebprinterIdentity.get().getSn());
        cmd.setDeviceType(deviceType);
        addRequest.setBody(cmd);
        final AtomicBoolean addResult = new AtomicBoolean(false);
        final CountDownLatch addLatch = new CountDownLatch(1);
        wdrClientService.sendToUniman(addRequest, new WdrResponseCallback() {

            @Override
            public void onSuccess(WdrMessage<ResponseCommand> response) {

                // The "result" entry is cast straight to a primitive boolean.
                boolean success = (boolean) response.getBody().getData().get("result");

                if (success) {
                    // 更新成功后的操作
                    if (StringUtils.isNotEmpty(alias.get())) {
                        DeviceInfo device = new DeviceInfo();
                        device.setAlias(alias.get());
                        device.setName(deviceName);
                        DeviceType type = new DeviceType();
                        type.setType(deviceType);
                        device.setType(type);
                        device.setConnectSn(WebprinterIdentity.get().getSn());
                        device.setControlSn(originControlSn);
                        try {
                            updateAlias(device);
                        } catch (RuntimeException e) {
                            logger.warn("", e);
                        }
                    }
                }

                addResult.set(success);

                addLatch.countDown();
            }

            @Override
            public void onError(Throwable reason) {
                addLatch.countDown();
            }
        });
        try {
            // The 30-second wait covers the add reply plus the nested alias update. An interrupt
            // throws the timeout message, while a plain timeout leaves addResult false and throws
            // the failure message below.
            addLatch.await(30 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {

            throw new RuntimeException("添加共享设备超时");
        }

        if (!addResult.get()) {
            throw new RuntimeException("添加共享设备失败");
        }
    }

    /**
     * Sends an UpdateAliasCommand built from the device's name, control serial, type, connect
     * serial and alias through sendToUniman, then waits for the "result" flag. An error, a timeout
     * or a false flag all throw; an interrupt falls through to the same check.
     */
    @Override
    public void updateAlias(DeviceInfo deviceInfo) {
        WdrMessage<UpdateAliasCommand> request = WdrMessage.newRequest();
        final UpdateAliasCommand cmd = new UpdateAliasCommand();

        cmd.setDeviceName(deviceInfo.getName());
        cmd.setControlSn(deviceInfo.getControlSn());
        // deviceInfo.getType() must be non-null here; addShareDevice sets a DeviceType before
        // calling.
        cmd.setDeviceType(deviceInfo.getType().getType());
        cmd.setConnectSn(deviceInfo.getConnectSn());
        cmd.setAlias(deviceInfo.getAlias());
        request.setBody(cmd);

        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean result = new AtomicBoolean(false);

        wdrClientService.sendToUniman(request, new WdrResponseCallback() {
            @Override
            public void onSuccess(WdrMessage<ResponseCommand> response) {
                result.set((Boolean) response.getBody().getData().get("result"));
                latch.countDown();
            }

            @Override
            public void onError(Throwable reason) {
                logger.warn("", reason);
                latch.countDown();
            }
        });

        try {
            latch.await(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        if (!result.get()) {
            throw new RuntimeException("修改别名失败");
        }
    }

    /**
     * Cancels this client's use of a shared device in two steps. First, a CancelShareDeviceCommand
     * goes through sendToUniman and must return a true "result" within DEFAULT_TIMEOUT, or the
     * method throws. Then a CancelDeviceOnShareControlCommand is sent to the owning client with a
     * null callback, so no reply is awaited and its outcome does not reach the caller.
     */
    @Override
    public void cancelShareDevice(String deviceName, String deviceType, String controlSn) {
        WdrMessage<CancelShareDeviceCommand> request = WdrMessage.newRequest();
        CancelShareDeviceCommand cmd = new CancelShareDeviceCommand();
        cmd.setDeviceName(deviceName);
        cmd.setDeviceType(deviceType);
        cmd.setControlSn(controlSn);
        cmd.setConnectSn(WebprinterIdentity.get().getSn());
        request.setBody(cmd);

        final CountDownLatch latch = new CountDownLatch(1);

        // The flag starts false, so an error, or a timeout with no reply, counts as failure.
        final AtomicBoolean result = new AtomicBoolean();

        wdrClientService.sendToUniman(request, new WdrResponseCallback() {
            @Override
            public void onSuccess(WdrMessage<ResponseCommand> response) {
                ResponseCommand body = response.getBody();

                result.set((Boolean) body.getData().get("result"));

                latch.countDown();
            }

            @Override
            public void onError(Throwable reason) {
                latch.countDown();
            }
        });

        try {
            latch.await(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }

        if (!result.get()) {
            throw new RuntimeException("取消分享操作错误,请稍后再试!");
        }

        WdrMessage<CancelDeviceOnShareControlCommand> cancelRequest =
                WdrMessage.<CancelDeviceOnShareControlCommand> newRequest();

        CancelDeviceOnShareControlCommand cancelCommand = new CancelDeviceOnShareControlCommand();
        cancelCommand.setDeviceName(deviceName);
        cancelCommand.setConnectSn(WebprinterIdentity.get().getSn());
        cancelCommand.setDeviceType(deviceType);
        cancelCommand.setControlSn(controlSn);

        cancelRequest.setBody(cancelCommand);

        wdrClientService.sendToClient(controlSn, cancelRequest, null);

    }

}
