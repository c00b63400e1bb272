-- Schema of the patogen database, run once when the database is new.
CREATE TABLE patogen_groups (
    id_group BIGINT PRIMARY KEY,
    group_name VARCHAR NOT NULL,
    description VARCHAR
);
CREATE TABLE patogens (
    id_patogen BIGINT PRIMARY KEY,
    id_group BIGINT NOT NULL REFERENCES patogen_groups (id_group),
    short_name VARCHAR,
    long_name VARCHAR NOT NULL,
    description VARCHAR
);
-- Frequencies in Hz; hz_khz true = shown in Hz; const_freq true when shift_speed is 0.
CREATE TABLE frequencies (
    id_patogen BIGINT NOT NULL REFERENCES patogens (id_patogen) ON DELETE CASCADE,
    id_frequency BIGINT NOT NULL,
    freq_from BIGINT NOT NULL,
    freq_to BIGINT NOT NULL,
    shift_speed BIGINT NOT NULL,
    len_hours BIGINT NOT NULL,
    len_minutes BIGINT NOT NULL,
    len_seconds BIGINT NOT NULL,
    hz_khz BOOLEAN NOT NULL,
    const_freq BOOLEAN NOT NULL,
    PRIMARY KEY (id_patogen, id_frequency)
);
CREATE TABLE patients (
    id_patient BIGINT PRIMARY KEY,
    name VARCHAR NOT NULL
);
-- A batch is a patient's list of patogens.
CREATE TABLE batches (
    id_batch BIGINT PRIMARY KEY,
    id_patient BIGINT NOT NULL REFERENCES patients (id_patient),
    batch_date TIMESTAMP
);
CREATE TABLE batch_patogens (
    id_batch BIGINT NOT NULL REFERENCES batches (id_batch) ON DELETE CASCADE,
    id_patogen BIGINT NOT NULL REFERENCES patogens (id_patogen) ON DELETE CASCADE,
    PRIMARY KEY (id_batch, id_patogen)
);
INSERT INTO patogen_groups VALUES (1, 'Default', '');
